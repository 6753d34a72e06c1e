/*
 * Supplies ViewPager pages, one for each entry of a Response_Link list, each a row_layout view
 * whose image Glide loads from that entry. instantiateItem adds the view to the pager and returns
 * that view as the page key. isViewFromObject matches keys by identity, and destroyItem removes
 * the same view.
 */
package kr.co.tf.starwars.lock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import kr.co.tf.starwars.R;
import kr.co.tf.starwars.response.Response_Link;

public class LockAdpater extends PagerAdapter {

    private LayoutInflater mInflater;
    private Response_Link ArrayData;
    private Context context;

    public LockAdpater(Context c, Response_Link ArrayData) {
        mInflater = LayoutInflater.from(c);
        context = c;
        this.ArrayData = ArrayData;
    }

    @Override
    public int getCount() {
        // An empty list gives zero pages.
        return ArrayData.getList().size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as changed makes notifyDataSetChanged rebuild all pages rather than
        // keep the old views.
        return POSITION_NONE;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(View pager, int position) {

        View v = mInflater.inflate(R.layout.row_layout, null);
        ImageView image = (ImageView) v.findViewById(R.id.ImageView);
        Glide.with(context).load(ArrayData.getList().get(position).getImage()).into(image);
        ((ViewPager) pager).addView(v, null);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}
