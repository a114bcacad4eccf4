/*
 * Shows one bar per BarChartItem in a RecyclerView. Each row, inflated from item_chart_daily, gets
 * the item's min and max as text and an image whose height is scaled by progress out of
 * progressMax. The adapter keeps the list it was given and reads it on every bind, so changes to
 * that list show up once the adapter is notified. onCreateViewHolder inflates a row and caches its
 * three views, and onBindViewHolder fills them and then calls setBarHeight.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitetor.weather.channel.accu.liveradarmaps.models.BarChartItem;
import com.mitetor.weather.channel.accu.liveradarmaps.pro.R;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.List;

public class BarChartAdapter extends RecyclerView.Adapter<BarChartAdapter.BarChartViewHolder> {

    private Context context;
    private List<BarChartItem> items;

    public BarChartAdapter(Context context, List<BarChartItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public BarChartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_chart_daily, parent, false);
        return new BarChartViewHolder(v);
    }

    @Override
    public void onBindViewHolder(BarChartViewHolder holder, int position) {
        // Each value gets a leading space that is trimmed away before display, so the space never
        // reaches the view; a min of 12 on API 21 or later shows as 12 followed by degreeSign.
        StringBuilder sbTempMin = new StringBuilder();
        StringBuilder sbTempMax = new StringBuilder();
        sbTempMin.append(" ").append(items.get(position).min);
        sbTempMax.append(" ").append(items.get(position).max);
        // The suffix is added only from API 21 (Lollipop) up; on older versions each label is the
        // bare number.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String degreeSign = "\u1d52";
            sbTempMin.append(degreeSign);
            sbTempMax.append(degreeSign);
        }
        holder.tempMin.setText(sbTempMin.toString().trim());
        holder.tempMax.setText(sbTempMax.toString().trim());
        setBarHeight(holder.chartIcon, items.get(position));
    }

    /**
     * Sets the bar height to a share of 165dp, the share being item.progress out of
     * item.progressMax. The cast expects the view's parent to be a LinearLayout. Any exception,
     * including a ClassCastException under another parent, is logged and the bar keeps its height.
     */
    private void setBarHeight(View view, BarChartItem item) {
        try {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            // Integer math: the 165dp height in pixels is multiplied before dividing by
            // progressMax, so only the result rounds down. For example 495px * 3 / 10 gives 148.
            // A progressMax of 0 throws ArithmeticException, which the catch below logs and the
            // bar keeps its old height.
            params.height = UtilsLib.convertDPtoPixel(context, 165) * item.progress / item.progressMax;
            view.setLayoutParams(params);
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    /**
     * Finds the two temperature texts and the bar image once per inflated row, so binding does not
     * search the layout again.
     */
    public class BarChartViewHolder extends RecyclerView.ViewHolder {

        public TextView tempMin;
        public TextView tempMax;
        public ImageView chartIcon;

        public BarChartViewHolder(View v) {
            super(v);
            tempMax = (TextView) v.findViewById(R.id.tv_temp_max);
            tempMin = (TextView) v.findViewById(R.id.tv_temp_min);
            chartIcon = (ImageView) v.findViewById(R.id.iv_chart_item_daily);
        }

    }

}
