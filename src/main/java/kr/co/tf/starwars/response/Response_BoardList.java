/*
 * Models a board-list response: a list of post entries, each with String fields and its own list
 * of images, plus a separate list of users kept under the name comment. Each nested class is an
 * inner, non-static class that implements Serializable. Each nested instance therefore holds a
 * reference to its enclosing object, and serializing a ListData also writes the enclosing
 * Response_BoardList. Both top-level lists start empty, so getters return an empty list rather
 * than null until a setter replaces them.
 */
package kr.co.tf.starwars.response;

import java.io.Serializable;
import java.util.ArrayList;

public class Response_BoardList extends Response_BASE implements Serializable {
    /**
     * Starts as an empty list, so callers can iterate it without a null check. setList stores
     * whatever reference it is given, including null.
     */
    private ArrayList<ListData> list = new ArrayList<>();
    /**
     * Holds User entries, not text. It starts empty for the same reason as list.
     */
    private ArrayList<User> comment = new ArrayList<>();

    /**
     * Every field here is a String, including ones that may hold counts, so any numeric use needs
     * parsing by the reader. Creating one needs an enclosing Response_BoardList, as in outer.new
     * ListData().
     */
    public class ListData implements Serializable {
        private String  Bcomment , Bidx ,  Uidx , Bdate , Bcontent , place;
        private String  Unick , Uprofile , Bstats , Bgoods , Bhtml;

        /**
         * Each new entry starts with the view type "list". setViewType changes it for that entry
         * only.
         */
        private String ViewType = "list";

        public String getBhtml() {
            return Bhtml;
        }

        public void setBhtml(String bhtml) {
            Bhtml = bhtml;
        }

        public String getPlace() {
            return place;
        }

        public void setPlace(String place) {
            this.place = place;
        }

        public String getBstats() {
            return Bstats;
        }

        public void setBstats(String bstats) {
            Bstats = bstats;
        }

        public String getBgoods() {
            return Bgoods;
        }

        public void setBgoods(String bgoods) {
            Bgoods = bgoods;
        }

        public String getBcomment() {
            return Bcomment;
        }

        public void setBcomment(String bcomment) {
            Bcomment = bcomment;
        }

        public String getUnick() {
            return Unick;
        }

        public void setUnick(String unick) {
            Unick = unick;
        }

        public String getUprofile() {
            return Uprofile;
        }

        public void setUprofile(String uprofile) {
            Uprofile = uprofile;
        }


        public String getBidx() {
            return Bidx;
        }

        public void setBidx(String bidx) {
            Bidx = bidx;
        }

        public String getUidx() {
            return Uidx;
        }

        public void setUidx(String uidx) {
            Uidx = uidx;
        }

        public String getBdate() {
            return Bdate;
        }

        public void setBdate(String bdate) {
            Bdate = bdate;
        }

        public String getBcontent() {
            return Bcontent;
        }

        public void setBcontent(String bcontent) {
            Bcontent = bcontent;
        }

        /**
         * Each entry starts with its own empty image list.
         */
        private ArrayList<ImageData> Bimages = new ArrayList<>();
        /**
         * Inner class of ListData, so an ImageData can only be made through an existing ListData.
         * width and height are floats that stay 0 until set.
         */
        public class ImageData implements Serializable{
            private String  msg, path ;
            private float width , height;

            public String getMsg() {
                return msg;
            }

            public void setMsg(String msg) {
                this.msg = msg;
            }

            public String getPath() {
                return path;
            }

            public void setPath(String path) {
                this.path = path;
            }

            public float getWidth() {
                return width;
            }

            public void setWidth(float width) {
                this.width = width;
            }

            public float getHeight() {
                return height;
            }

            public void setHeight(float height) {
                this.height = height;
            }
        }

        public ArrayList<ImageData> getBimages() {
            return Bimages;
        }

        /**
         * Stores the given list itself rather than a copy, so later changes to that list show
         * through getBimages.
         */
        public void setBimages(ArrayList<ImageData> list) {
            this.Bimages = list;
        }


        public String getViewType() {
            return ViewType;
        }

        public void setViewType(String viewType) {
            ViewType = viewType;
        }

    }

    /**
     * A user reference with identifier, nickname and profile fields only. Like ListData, it needs
     * an enclosing Response_BoardList to be created.
     */
    public class User implements Serializable {

        private String Uidx;
        private String Unick;
        private String Uprofile;

        public String getUidx() {
            return Uidx;
        }

        public void setUidx(String uidx) {
            Uidx = uidx;
        }

        public String getUnick() {
            return Unick;
        }

        public void setUnick(String unick) {
            Unick = unick;
        }

        public String getUprofile() {
            return Uprofile;
        }

        public void setUprofile(String uprofile) {
            Uprofile = uprofile;
        }

    }

    public ArrayList<User> getComment() {
        return comment;
    }

    /**
     * Replaces the list reference without copying it.
     */
    public void setComment(ArrayList<User> comment) {
        this.comment = comment;
    }

    public ArrayList<ListData> getList() {
        return list;
    }

    public void setList(ArrayList<ListData> list) {
        this.list = list;
    }
}
