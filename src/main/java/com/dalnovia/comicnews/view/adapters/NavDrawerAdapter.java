/*
 * Supplies navigation drawer rows to an AdapterView, each showing a feed source's logo,
 * upper-cased name and count text taken from a NavData entry. New entries are inserted at the
 * front of the list, and nothing here notifies the widget, so callers must do that after changing
 * the data.
 */
package com.dalnovia.comicnews.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnovia.comicnews.R;
import com.dalnovia.comicnews.model.FeedSource;

import java.util.ArrayList;
import java.util.List;

public class NavDrawerAdapter extends BaseAdapter {

    List<NavData> list;
    Context context;


    public NavDrawerAdapter(Context context, List<NavData> list) {
        this.context = context;
        this.list = list;
    }

    public List<NavData> getList() {
        return list;
    }

    public void clearDataList() {
        if(list !=null) {
            list.clear();
        }
    }

    /**
     * The batch keeps its own order at the front: adding [A, B] to [C] gives [A, B, C]. An empty
     * or null batch leaves the list unchanged.
     */
    public void setNewDataList(List<NavData> listData) {
        if(list ==null) list = new ArrayList<NavData>();

        if(listData!=null && listData.size()>0) {
            list.addAll(0, listData);
        }
    }

    /**
     * The single item becomes the first entry, shifting the others down by one.
     */
    public void setNewData(NavData item) {
        if(list ==null) list = new ArrayList<NavData>();
        list.add(0,item);
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public NavData getItem(int position) {
        // Returns null for a null or empty list; otherwise an out-of-range position throws from
        // List.get.
        return list != null && list.size()>0 ? list.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever entries are inserted at the front.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled convertView is reused and only a null one is inflated, so every field below
        // is set again for each row.
        if(convertView ==null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.template_navdraweritem, parent, false);
        }
        NavData navData = list.get(position);
        ImageView imageviewServiceLogo =(ImageView)convertView.findViewById(R.id.imageviewServiceLogo);
        TextView tvServiceName = (TextView)convertView.findViewById(R.id.tvServiceName);
        TextView tvServiceFeedCount =(TextView)convertView.findViewById(R.id.tvServiceFeedCount);

        // A FeedSource is built for every row to resolve the entry's logo and name.
        FeedSource feedsource = new FeedSource(context);
        imageviewServiceLogo.setImageDrawable(feedsource.resolveSourceImage(navData.getSource()));
        tvServiceName.setText(feedsource.resolveSourceName(navData.getSource()).toUpperCase());
        tvServiceFeedCount.setText(navData.getCount());

        return convertView;
    }

}
