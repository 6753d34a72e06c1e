package kr.co.tf.starwars.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Lock screen feed (web_link.php): one entry per page, each an image and the url it opens.
 * The list starts empty, so it is not null unless the server sends null.
 */
public class Response_Link extends Response_BASE implements Serializable {
    private ArrayList<ListData> list = new ArrayList<>();

    /**
     * Static, so Gson can create it without an enclosing Response_Link.
     */
    public static class ListData implements Serializable {
        private String url;
        private String image;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }

    public ArrayList<ListData> getList() {
        return list;
    }

    public void setList(ArrayList<ListData> list) {
        this.list = list;
    }
}
