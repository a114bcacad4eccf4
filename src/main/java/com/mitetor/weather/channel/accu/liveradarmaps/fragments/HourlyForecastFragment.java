/*
 * Shows the hourly forecast for one place: a list of hour rows, with a header that holds a
 * horizontal strip of hour cells and a temperature line chart drawn beneath it. newInstance writes
 * the arguments and onCreate reads them back; onCreateView then builds the views and calls
 * loadHourlyData. loadHourlyData binds cached data at once or asks WeatherRequestManager for it,
 * and the reply arrives in onSuccess, which binds it and then caches it. bindWeatherData fills the
 * shared hourlyData list that both adapters read. When that list is not empty it hands it to
 * setupViews, which fills the strip and then builds the chart through setupChart, configureChart,
 * setupChartStyle and setupChartData.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitetor.weather.channel.accu.liveradarmaps.MainActivity;
import com.mitetor.weather.channel.accu.liveradarmaps.adapter.HourlyForecastAdapter;
import com.mitetor.weather.channel.accu.liveradarmaps.adapter.HourlyWeatherAdapter;
import com.mitetor.weather.channel.accu.liveradarmaps.database.ApplicationModules;
import com.mitetor.weather.channel.accu.liveradarmaps.database.PreferenceHelper;
import com.mitetor.weather.channel.accu.liveradarmaps.models.weather.DataHour;
import com.mitetor.weather.channel.accu.liveradarmaps.models.weather.WeatherEntity;
import com.mitetor.weather.channel.accu.liveradarmaps.network.RequestType;
import com.mitetor.weather.channel.accu.liveradarmaps.network.WeatherRequestManager;
import com.mitetor.weather.channel.accu.liveradarmaps.pro.R;
import com.mitetor.weather.channel.accu.liveradarmaps.util.AdLoader;
import com.mitetor.weather.channel.accu.liveradarmaps.util.AppUtils;
import com.mitetor.weather.channel.accu.liveradarmaps.util.DateFormatter;
import com.mitetor.weather.channel.accu.liveradarmaps.weather.AdConfig;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HourlyForecastFragment extends WeatherBaseFragment {
    private String addressName;
    private double latitude;
    private double longitude;
    private TextView timeView;
    /**
     * Request time in seconds; bindWeatherData multiplies it by 1000 before formatting.
     */
    private long timestamp;
    private ListView hourlyListView;
    /**
     * The place's offset from UTC in milliseconds, taken from the offset in hours of each bound
     * reply; it stays 0 until a reply parses.
     */
    private int utcOffsetMillis = 0;
    private WeatherRequestManager weatherRequester;
    private HourlyWeatherAdapter hourlyListAdapter;
    private HourlyForecastAdapter hourlyChartAdapter;
    private ArrayList<DataHour> hourlyData = new ArrayList<>();
    private PreferenceHelper preferenceHelper = new PreferenceHelper();
    private Toolbar toolbar;
    private TextView addressNameView;
    /**
     * Set after the first bind, so the heading date is written once and later binds leave it as it
     * is.
     */
    private boolean timeShown = false;
    private View progressBar;
    private View rootView;
    private RelativeLayout relativeLayout;
    private LinearLayout bannerLayout;

    public HourlyForecastFragment() {
    }

    /**
     * Packs the place and time into the arguments under the keys onCreate reads back. Without
     * these arguments addressName stays null and onCreateView builds no forecast views.
     */
    public static HourlyForecastFragment newInstance(String address, String timeZone, double latitude, double longitude, long time) {
        Bundle args = new Bundle();
        DebugLog.loge("address_name: "+address);
        args.putString("address_name", address);
        args.putString("timeZone", timeZone);
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        args.putLong("time", time);
        HourlyForecastFragment fragment = new HourlyForecastFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads views from rootView, so it must run after inflation. It shows the progress bar, which
     * stays up until loadHourlyData, onSuccess or onError hides it, and installs the toolbar on
     * the activity returned by the overridden getContext.
     */
    private void initViews() {
        progressBar = rootView.findViewById(R.id.progressBar);
        toolbar = rootView.findViewById(R.id.toolbar_hourly);
        addressNameView = rootView.findViewById(R.id.tv_address_name);
        timeView = rootView.findViewById(R.id.tv_hourly_time);
        hourlyListView = rootView.findViewById(R.id.lvHour);
        bannerLayout = rootView.findViewById(R.id.ll_banner_bottom);
        setBannerBackground();
        progressBar.setVisibility(View.VISIBLE);
        addressNameView.setText(addressName);
        timeView.setText(getContext().getString(R.string.title_hourly_weather));
        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Prefers cached data for this place and time. With no cache and no network it shows a toast;
     * otherwise it starts a request, and the progress bar stays visible until onSuccess or onError
     * hides it.
     */
    public void loadHourlyData() {
        WeatherEntity weather = ApplicationModules.getInstants().getHourlyWeatherData(getContext(), latitude, longitude, timestamp);
        if (weather != null) {
            progressBar.setVisibility(View.GONE);
            bindWeatherData(weather);
        } else if (!UtilsLib.isNetworkConnect(getContext())) {
            UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
            progressBar.setVisibility(View.GONE);
        } else {
            weatherRequester.requestHourlyWeather(latitude, longitude, timestamp);
        }
    }

    public void setBannerBackground() {
        AdLoader.attachBanner(bannerLayout, AdConfig.mainBanner);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without the address key nothing is read, addressName stays null and onCreateView
            // falls back to the base view.
            if (!bundle.containsKey("address_name")) {
                return;
            }
            addressName = bundle.getString("address_name");
            String timeZone = bundle.getString("timeZone");
            latitude = bundle.getDouble("latitude");
            longitude = bundle.getDouble("longitude");
            timestamp = bundle.getLong("time");
            // The fragment is passed as the request callback, so replies land in onSuccess and
            // onError.
            weatherRequester = new WeatherRequestManager(this);
            DebugLog.loge("address_name: "+addressName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (addressName != null) {
            rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
            relativeLayout = rootView.findViewById(R.id.relHourly);
            if (getActivity() != null) {
                // The background switch defaults to true when unset; a zero resource from
                // MainActivity keeps the layout's own background.
                if (preferenceHelper.getBooleanSPR("key_auto_change_bg", getActivity(), true)) {
                    if (((MainActivity) getActivity()).getBackgroundResource() != 0) {
                        relativeLayout.setBackgroundResource(((MainActivity) getActivity()).getBackgroundResource());
                    }
                }
            }
        } else {
            // No arguments were read, so neither initViews nor loadHourlyData runs.
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        initViews();
        loadHourlyData();
        return rootView;
    }

    private void updateHourlyData(List<DataHour> data) {
        if (data != null) {
            this.hourlyData.clear();
            this.hourlyData.addAll(data);
        }
    }

    public void bindWeatherData(WeatherEntity data) {
        if (data != null) {
            try {
                // The offset string is in hours: "5.5" gives 5.5 * 3600000 = 19800000 ms. A string
                // that fails to parse keeps the previous offset.
                this.utcOffsetMillis = (int) (Float.parseFloat(data.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException e) {
            }
            if (!timeShown) {
                // timestamp is in seconds, so it is scaled to milliseconds and then formatted with
                // the place's offset.
                timeView.setText(DateFormatter.formatLongDate(timestamp * 1000, utcOffsetMillis, getContext()));
                timeShown = true;
            }
            // A missing or null hourly list keeps the earlier rows and does not clear them.
            updateHourlyData(data.getHourly() != null ? data.getHourly().getData() : null);

            String timeZone = data.getTimezone();

            // Every bind makes a new list adapter over the same hourlyData list, using the current
            // unit and time-format settings.
            hourlyListAdapter = new HourlyWeatherAdapter(getActivity(),
                    this.hourlyData, timeZone, utcOffsetMillis, isFahrenheit(), isKmDistance(), isTimeFormat12h());

            hourlyListView.setAdapter(this.hourlyListAdapter);

            @SuppressLint("InflateParams") View chartView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.layout_line_chart_hourly, null, false);

            // Each bind inflates a fresh header, holding the hour strip and the chart, and adds it
            // to the list.
            hourlyListView.addHeaderView(chartView);

            RecyclerView hourlyChartList = chartView.findViewById(R.id.rvHour);
            LineChart weatherChart = chartView.findViewById(R.id.chart_hour);
            LinearLayout paddingView = chartView.findViewById(R.id.chart_hour_wrapper);

            ArrayList<DataHour> truncated = new ArrayList<>();
            // Copies at most 24 hourly entries. The copied list is not what gets passed on;
            // setupViews receives the full hourlyData, and only when there is some.
            for (int i = 0; i < 24 && i < hourlyData.size(); i++) {
                truncated.add(hourlyData.get(i));
            }
            // setupViews is skipped on empty data because findMin and findMax read index 0 of the
            // temperature arrays.
            if (!hourlyData.isEmpty())
                setupViews(getActivity(),
                        weatherChart, paddingView, hourlyChartList, hourlyData, utcOffsetMillis,
                        isFahrenheit(),isTimeFormat12h());

            this.hourlyListAdapter.notifyDataSetChanged();

            // With no hours, the list is hidden and the activity held by the base class gets the
            // search background.
            if (hourlyData.size() == 0) {
                hourlyListView.setVisibility(View.GONE);
                mainActivity.setBackgroundResource(R.drawable.bg_search_location);
            } else {
                hourlyListView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String cacheKey) {
        super.onSuccess(requestType, response, cacheKey);
        // Hidden for every request type, not only the hourly one.
        progressBar.setVisibility(View.GONE);
        if (requestType.equals(RequestType.WEATHER_REQUEST_HOURLY)) {
            weatherRequester.setRequesting(false);
            WeatherEntity data = AppUtils.parseWeatherEntity(response);
            if(data!=null) {
                try {
                    // Replies without a currently block are neither shown nor cached. Binding
                    // comes first, so if it throws, the catch logs it and nothing is saved.
                    if (data.getCurrently() != null) {
                        bindWeatherData(data);
                        ApplicationModules.getInstants().saveHourlyWeatherData(getContext(), cacheKey, data);
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            }
        }
    }

    @Override
    public void onError(RequestType requestType, int code, String message) {
        super.onError(requestType, code, message);
        progressBar.setVisibility(View.GONE);
    }

    private void setupViews(Activity activity, LineChart weatherChart,
                            LinearLayout paddingView, RecyclerView hourlyChartList, ArrayList<DataHour> hourlyData, int utcOffsetMillis,
                            boolean isCurrentFahrenheit, boolean isTwelveHours) {
        // Set up chart list
        setupHourlyList(activity,hourlyChartList, hourlyData, utcOffsetMillis, isCurrentFahrenheit, isTwelveHours);

        // Setup the Line Chart
        setupChart(activity, weatherChart, hourlyChartList, paddingView, hourlyData, isCurrentFahrenheit);
    }

    private void setupHourlyList(Context context,RecyclerView hourlyChartList, ArrayList<DataHour> hourlyData,
                                 int utcOffsetMillis, boolean isCurrentFahrenheit, boolean isTwelveHours) {
        this.hourlyChartAdapter = new HourlyForecastAdapter(context,
                hourlyData, utcOffsetMillis, isCurrentFahrenheit, isTwelveHours, null, null, true);

        final LinearLayoutManager layout = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);

        hourlyChartList.setLayoutManager(layout);

        hourlyChartList.setItemAnimator(new DefaultItemAnimator());
        hourlyChartList.setAdapter(this.hourlyChartAdapter);
        this.hourlyChartAdapter.notifyDataSetChanged();
    }



    private void setupChart(Activity activity, LineChart weatherChart, RecyclerView hourlyChartList, LinearLayout paddingView,
                            ArrayList<DataHour> hourlyData, boolean isFahrenheit) {
        // Both arrays hold one slot per hour, so they line up index by index with the hour cells.
        final float[] temperatures = new float[hourlyData.size()];
        final float[] baseline = new float[hourlyData.size()];

        if (isFahrenheit) {
            for (int i = 0; i < hourlyData.size(); i++) {
                // Values are rounded to whole degrees; the other branch passes them through
                // AppUtils.convertTemperature first.
                temperatures[i] = Math.round(hourlyData.get(i).getTemperature());

            }
            for (int i = 0; i < temperatures.length; i++) {
                // Every baseline slot gets the same lowest temperature, so the baseline is a flat
                // line: for 20, 23, 18 it is 18, 18, 18.
                baseline[i] = findMin(temperatures);
            }
        } else {
            for (int i = 0; i < hourlyData.size(); i++) {
                temperatures[i] = Math.round(
                        AppUtils.convertTemperature(hourlyData.get(i).getTemperature()));
            }

            for (int i = 0; i < temperatures.length; i++) {
                baseline[i] = findMin(temperatures);
            }
        }

        // The data sets are built at the end of configureChart, after the chart's sizes are set.
        configureChart(activity, weatherChart, hourlyChartList, paddingView, temperatures, baseline);

        weatherChart.setVisibility(View.VISIBLE);
    }

    private void configureChart(Activity activity, LineChart weatherChart, RecyclerView hourlyChartList,
                                LinearLayout paddingView, float[] temperatures, float[] baseline) {
        weatherChart.getDescription().setEnabled(false);
        weatherChart.setTouchEnabled(true);
        weatherChart.setDragDecelerationFrictionCoef(0.9f);
        weatherChart.setDragEnabled(true);
        weatherChart.setScaleEnabled(true);
        weatherChart.setDrawGridBackground(false);
        weatherChart.setHighlightPerDragEnabled(true);
        weatherChart.setPinchZoom(true);

        Legend l = weatherChart.getLegend();
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setTextSize(11f);
        l.setTextColor(Color.WHITE);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setEnabled(false);

        XAxis xAxis = weatherChart.getXAxis();
        xAxis.setTextSize(11f);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setEnabled(false);

        YAxis leftAxis = weatherChart.getAxisLeft();
        leftAxis.setTextColor(ColorTemplate.getHoloBlue());


        // The axis limits use the same shift as setupChartData, with one unit of room on each
        // side. For 20, 23, 18 the maximum is 23 - 18 + 1 = 6 and the minimum is 18 - 18 - 1 = -1.
        leftAxis.setAxisMaximum(findMax(subtractValue(temperatures, findMax(baseline))) + 1);
        leftAxis.setAxisMinimum(findMin(subtractValue(baseline, findMax(baseline))) - 1);


        leftAxis.setDrawGridLines(false);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setEnabled(false);

        YAxis rightAxis = weatherChart.getAxisRight();
        rightAxis.setTextColor(Color.RED);
        // The right axis is fixed and disabled; both data sets depend on the left axis, so it does
        // not set the plotted range.
        rightAxis.setAxisMaximum(50f);
        rightAxis.setAxisMinimum(-10f);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawZeroLine(false);
        rightAxis.setGranularityEnabled(false);
        rightAxis.setEnabled(false);

        // One hour cell is inflated only so its width can be measured.
        final View hourCell = inflateLayout(activity, R.layout.item_hour_view);
        int margin = 0;
        try {
            margin = (int) activity.getResources().getDimension(com.intuit.sdp.R.dimen._13sdp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both widths come from measuring with unspecified specs, which gives each view's natural
        // width.
        final int hourCellWidth = measureWidth(hourCell);
        final int listWidth = measureWidth(hourlyChartList);

        // Half a cell of padding on each side lines up the chart's first and last points with the
        // centres of the first and last hour cells, and the margin moves the left edge out. A 100
        // px cell with a 20 px margin gives 30 px on the left and 50 px on the right. The minimum
        // width is the strip width less one cell plus twice the margin.
        paddingView.setPadding(hourCellWidth / 2 - margin, 0, hourCellWidth / 2, 0);
        weatherChart.setMinimumWidth(listWidth - hourCellWidth + 2 * margin);
        try {
            weatherChart.setMinimumHeight((int) activity.getResources().getDimension(com.intuit.sdp.R.dimen._60sdp));
        } catch (Exception e) {
            e.printStackTrace();
        }
        weatherChart.setDrawBorders(false);
        // These calls override the earlier ones in this method: pinch zoom ends up off, and with
        // scaling off on both axes the chart cannot be zoomed.
        weatherChart.setPinchZoom(false);
        weatherChart.setDoubleTapToZoomEnabled(false);
        weatherChart.setScaleEnabled(true);
        weatherChart.setScaleYEnabled(false);
        weatherChart.setScaleXEnabled(false);

        weatherChart.invalidate();

        setupChartStyle(activity,weatherChart, temperatures, baseline);
    }

    /**
     * Expects a non-empty array, since it reads index 0 first; bindWeatherData checks for this
     * before setupViews runs.
     */
    private float findMin(float[] array) {
        float small = array[0];

        for (int i = 0; i < array.length; i++) {
            if (array[i] <= small) {
                small = array[i];
            }
        }

        return small;
    }

    /**
     * Same rule as findMin: index 0 must exist.
     */
    private float findMax(float[] array) {
        float big = array[0];

        for (int i = 0; i < array.length; i++) {
            if (array[i] >= big) {
                big = array[i];
            }
        }

        return big;
    }

    /**
     * Returns a new array and leaves the input unchanged.
     */
    private float[] subtractValue(final float[] array, final float value) {
        float[] result = new float[array.length];

        for (int i = 0; i < array.length; i++) {
            result[i] = array[i] - value;
        }

        return result;
    }

    private void setupChartStyle(Context context,LineChart weatherChart, float[] temperatures, float[] baseline) {
        setupChartData(context,weatherChart, temperatures, baseline);

        // Must follow setupChartData, because getData is read right after it.
        weatherChart.getData().setHighlightEnabled(false);

        for (Object dataSet : weatherChart.getData().getDataSets()) {
            ((LineDataSet) dataSet).setMode(LineDataSet.Mode.LINEAR);
            ((LineDataSet) dataSet).setDrawFilled(true);
        }
    }

    private void setupChartData(final Context context, final LineChart weatherChart, final float[] temperatures, final float[] baseline) {
        ArrayList<Entry> yVals2 = new ArrayList<>();

        // Plotted values are shifted by the baseline maximum; the maps give back the original temperatures for labels
        final float[] valueArray = subtractValue(baseline, findMax(baseline));
        final float[] lineChartValues = subtractValue(temperatures, findMax(baseline));

        final Map<Float, Float> valueMap = new HashMap<Float, Float>();
        final Map<Float, Float> lineChartValuesMap = new HashMap<Float, Float>();

        for (int i = 0; i < valueArray.length; i++) {
            // With baseline 18, 18, 18 every shifted value is 0, so valueMap holds only 0 to 18.
            // Duplicate keys collapse, which does no harm because the shift is the same for every
            // index.
            valueMap.put(valueArray[i], baseline[i]);
            yVals2.add(new Entry(i, valueArray[i]));
        }

        ArrayList<Entry> yVals = new ArrayList<>();

        for (int i = 0; i < lineChartValues.length; i++) {
            // For 20, 23, 18 the plotted values are 2, 5, 0, and this map turns them back into 20,
            // 23, 18 for the labels.
            lineChartValuesMap.put(lineChartValues[i], temperatures[i]);
            yVals.add(new Entry(i, lineChartValues[i]));
        }

        // When the chart already has data sets, only their entries are replaced. Index 0 is the
        // baseline and index 1 is the temperature line, matching the order given to LineData
        // below.
        if (weatherChart.getData() != null &&
                weatherChart.getData().getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) weatherChart.getData().getDataSetByIndex(0);
            LineDataSet set2 = (LineDataSet) weatherChart.getData().getDataSetByIndex(1);
            set1.setValues(yVals2);
            set2.setValues(yVals);
            weatherChart.getData().notifyDataChanged();
            weatherChart.notifyDataSetChanged();
        } else {
            // create a dataset and give it a type
            LineDataSet set1 = new LineDataSet(yVals2, "DataSet 1");
            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
            set1.setColor(ColorTemplate.getHoloBlue());
            set1.setCircleColor(Color.WHITE);
            set1.setLineWidth(1f);
            set1.setCircleRadius(3f);
            set1.setFillAlpha(65);
            set1.setFillColor(ColorTemplate.getHoloBlue());
            set1.setHighLightColor(Color.rgb(244, 117, 117));
            set1.setDrawCircleHole(false);
            // The baseline draws neither circles nor values, so only the temperature line shows
            // labels.
            set1.setDrawCircles(false);
            set1.setDrawValues(false);
            set1.setHighlightEnabled(false);

            // Looks up the plotted value in valueMap; a value with no entry makes the lookup fail,
            // which is caught and gives an empty label.
            set1.setValueFormatter(new IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    try {
                        return valueMap.get(value).intValue() + "°";
                    } catch (Exception e) {
                        e.printStackTrace();
                        return "";
                    }
                }
            });

            LineDataSet set2 = new LineDataSet(yVals, "DataSet 2");
            set2.setAxisDependency(YAxis.AxisDependency.LEFT);
            set2.setColor(Color.YELLOW);
            set2.setCircleColor(Color.WHITE);
            set2.setLineWidth(0.5f);
            set2.setCircleRadius(3f);
            set2.setFillAlpha(65);
            set2.setFillColor(ColorTemplate.getHoloBlue());
            set2.setDrawCircleHole(false);
            set2.setHighLightColor(Color.rgb(244, 117, 117));

            // Labels each point with its original whole-degree temperature from
            // lineChartValuesMap, or an empty string when the value is not a key.
            set2.setValueFormatter(new IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    try {
                        return lineChartValuesMap.get(value).intValue() + "°";
                    } catch (Exception e) {
                        e.printStackTrace();
                        return "";
                    }
                }
            });

            // create a data object with the datasets
            LineData data = new LineData(set1, set2);
            data.setValueTextColor(Color.WHITE);
            // The label size is 6 dp converted to pixels.
            data.setValueTextSize(UtilsLib.convertDPtoPixel(context, 6));

            // set data
            weatherChart.setData(data);
        }
    }

    /**
     * Inflates with no parent, so the layout params on the XML root are not applied.
     */
    private View inflateLayout(Context context, final int layoutID) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(layoutID, null);
    }

    /**
     * Measures with unspecified specs and returns the natural width; the view does not need to be
     * attached.
     */
    private int measureWidth(final View v) {
        v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return v.getMeasuredWidth();
    }
}
