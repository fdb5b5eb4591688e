/*
 * Shows a gateway network scan as a graph and a table, built from per-frequency ED readings, the
 * recommended channel list and the two channel masks held in mainActivity.mGateway. Once the
 * activity exists, the fragment finds its views, and updateData then rebuilds everything on the UI
 * thread. The ED_* fields are shared state: buildEDData writes them and updateDataTable reads
 * them. requestToBeginNetworkScan only asks the user to confirm a scan, or asks for a gateway
 * connection first.
 */
package techpro.com.cq_android;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jjoe64.graphview.DefaultLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.BarGraphSeries;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.jjoe64.graphview.series.OnDataPointTapListener;
import com.jjoe64.graphview.series.Series;

import java.text.NumberFormat;

public class NetworkFragment extends Fragment {

    private boolean METHOD_TRACE_DEBUGGING = false; // (true = turn on method trace logging for
    // debugging purposes)

    // Interface:
    private NetworkFragmentInterface interfaceImplementor;

    // Activity object:
    private MainActivity mainActivity;

    // Containers/Data Views:
    private LinearLayout network_info_scroll_view_container;
    /**
     * This graph view is reused for every scan. Each update removes its old series and adds new
     * ones.
     */
    private GraphView ed_graph;

    // Data handlers:
    private DataPoint[] edData = new DataPoint[101];
    /**
     * Highest starts very low and lowest starts at -10 so that real readings replace them. They
     * are reset at the start of each buildEDData, so each scan shows its own extremes.
     */
    private double ED_HIGHEST_READING = -150;
    private double ED_LOWEST_READING = -10;
    private double ED_HIGHEST_READING_FREQ = 0;
    private double ED_LOWEST_READING_FREQ = 0;
    /**
     * Rebuilt on each update with one slot per recommended channel, at most 50.
     */
    private DataPoint[] bestChannelsData = new DataPoint[50];
    /**
     * Averages are stored as negative values. buildEDData sums positive magnitudes and then
     * negates the quotient, so raw readings "90" and "100" give a sum of 190 and an average of
     * -95.
     */
    private double ED_AVG_TOTAL = 0;
    /**
     * Mean of the even-indexed readings from 0 to 98, which is 50 readings, and the sum is always
     * divided by 50.
     */
    private double ED_AVG_CURRENT_CM = 0;
    /**
     * Sum of the readings whose index appears in the recommended list. It is always divided by 50,
     * whatever that list's length.
     */
    private double ED_AVG_REC_CM = 0;

    // Interface
    public interface NetworkFragmentInterface {
        void fromNetworkFragment(String whatToDo, byte[] whatToSend);
    } // use this if/when need to send bytes

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host must be MainActivity; any other Context makes this cast throw
        // ClassCastException during attach.
        mainActivity = (MainActivity) activity;
        if (METHOD_TRACE_DEBUGGING) {mainActivity.DEBUG.log("Method Started");}
        return;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (METHOD_TRACE_DEBUGGING) {mainActivity.DEBUG.log("Method Started");}
        return inflater.inflate(R.layout.fragment_network, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // NOTE: This method is always called after onCreateView(...).
        if (METHOD_TRACE_DEBUGGING) {mainActivity.DEBUG.log("Method Started");}
        // Views are looked up through the activity, so the fragment's layout must already be
        // inflated. updateData then uses the views found here, so it has to come after this call.
        setupUIElements();
        mainActivity.mGlobals.updateContainersUI();
        updateData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment returns to the foreground, it asks mGlobals to raise the BLE
        // connection priority.
        mainActivity.mGlobals.updateBLEConnectionPriority(true);
    }

    private void setupUIElements() {
        network_info_scroll_view_container = (LinearLayout) mainActivity.findViewById(R.id.network_info_scroll_view_container);
        ed_graph = (GraphView) mainActivity.findViewById(R.id.ed_graph);
    }

    // Events:
    public void requestToBeginNetworkScan() {
        // Only a connected gateway gets the confirmation dialog, which is tagged with
        // DIALOG_HANDLER_BEGIN_NETWORK_SCAN.
        if (mainActivity.mGateway.isConnected) {
            // Show DIALOG about scanning information and options
            mainActivity.mGlobals.dialog_question("Begin Network Scan", "Before beginning the scan, please make sure you have done the following:\n\n1. Make sure you are connected to the Gateway.\n2. Makes sure all machines have been disconnected from the Gateway.\n3. Make sure ALL your Minis and Quads are powered OFF.\n\nThis scan will take about 60 seconds to complete. Press 'Begin' when you are ready to start.", "Begin", "Cancel", Constants.DIALOG_HANDLER_BEGIN_NETWORK_SCAN);
        } else {
            mainActivity.mGlobals.dialog_need_gateway_connection();
        }
    }

    // Data Handling:
    public void updateData() {
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                // The order matters. setupGraph clears old series before new ones are added, and
                // buildEDData sets the averages and extremes that updateDataTable prints. Running
                // the table first would show values from the previous scan.
                setupGraph();
                buildEDData();
                buildChannelSelectData();
                updateDataTable();
            }
        };
        // The graph and table views are touched, so this has to run on the UI thread:
        MainActivity.instance.runOnUiThread(task);
    }

    private void setupGraph() {
        // Edit the current graph and refresh:

        // remove previous series:
        ed_graph.removeAllSeries();

        ed_graph.getViewport().setScalable(true); // enables horizontal zooming and scrolling
        ed_graph.getViewport().setScrollable(true);

        ed_graph.getViewport().setScalableY(true);
        ed_graph.getViewport().setScrollableY(true);

        // Fixed bounds of 902.5 to 927.5 match the ED points, which are 101 frequencies 0.25
        // apart: 902.5 + 100 * 0.25 = 927.5.
        ed_graph.getViewport().setXAxisBoundsManual(true);
        ed_graph.getViewport().setMinX(902.5);
        ed_graph.getViewport().setMaxX(927.50);

        ed_graph.getGridLabelRenderer().setHorizontalLabelsColor(mainActivity.mColors.LIGHT_GREY);
        ed_graph.getGridLabelRenderer().setVerticalLabelsColor(mainActivity.mColors.LIGHT_GREY);

        // Both axes get labels with at least two integer digits and two fraction digits, so 5
        // shows as 05.00 and -95 as -95.00.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(2);
        nf.setMinimumIntegerDigits(2);
        ed_graph.getGridLabelRenderer().setLabelFormatter(new DefaultLabelFormatter(nf, nf));
    }

    /**
     * Resets every average and extreme first, so each scan reports only its own values. Each
     * reading is placed at 902.50 MHz plus 0.25 MHz per index.
     */
    private void buildEDData() {
        double freq = 902.50;
        ED_AVG_TOTAL = 0;
        ED_AVG_CURRENT_CM = 0;
        ED_AVG_REC_CM = 0;
        ED_HIGHEST_READING = -150;
        ED_LOWEST_READING = -10;
        ED_HIGHEST_READING_FREQ = 0;
        ED_LOWEST_READING_FREQ = 0;
        for (int i = 0; i < mainActivity.mGateway.NET_ED_VALUES.size(); i++) {
            // Raw readings are unsigned strings, so "95" is plotted as -95. A non-numeric entry
            // makes Double.valueOf throw NumberFormatException.
            double edReading = -Double.valueOf(mainActivity.mGateway.NET_ED_VALUES.get(i));
            ED_AVG_TOTAL -= edReading;

            // Even indices 0 to 98 give exactly 50 readings; excluding index 100 keeps that count
            // at 50 to match the divisor below.
            if (i % 2 == 0 && i != 100) {
                ED_AVG_CURRENT_CM -= edReading;
            }
            // The recommended list holds indices as strings, so the loop index is converted with
            // Integer.toString before matching, for example 8 becomes "8".
            if (mainActivity.mGateway.NET_BEST_CHANNELS_VALUES.contains(Integer.toString(i))) {
                ED_AVG_REC_CM -= edReading;
            }

            // Readings of magnitude 10 are left out of the extremes but are still plotted and
            // averaged. Any other reading below -10 replaces the lowest, and any reading above
            // -150 replaces the highest.
            if (edReading != 10 && edReading != -10) {
                if (edReading < ED_LOWEST_READING) {
                    ED_LOWEST_READING = edReading;
                    ED_LOWEST_READING_FREQ = freq;
                }
                if (edReading > ED_HIGHEST_READING) {
                    ED_HIGHEST_READING = edReading;
                    ED_HIGHEST_READING_FREQ = freq;
                }
            }
            edData[i] = new DataPoint(freq, edReading);
            freq += 0.25;
        }
        // The overall average divides by the reading count. An empty list gives 0.0 / 0, which is
        // NaN.
        ED_AVG_TOTAL = -(ED_AVG_TOTAL / mainActivity.mGateway.NET_ED_VALUES.size());
        ED_AVG_CURRENT_CM = -(ED_AVG_CURRENT_CM / 50);
        ED_AVG_REC_CM = -(ED_AVG_REC_CM / 50);

        LineGraphSeries<DataPoint> ED_Series = new LineGraphSeries<>(edData);
        ED_Series.setColor(mainActivity.mColors.ORANGE);
        ED_Series.setAnimated(true);
        // Tapping a point shows a toast containing that point's values.
        ED_Series.setOnDataPointTapListener(new OnDataPointTapListener() {
            @Override
            public void onTap(Series series, DataPointInterface dataPoint) {
                mainActivity.mGlobals.toast("Series1: On Data Point clicked: "+dataPoint);
            }
        });
        ed_graph.addSeries(ED_Series);
    }

    private void buildChannelSelectData() {
        // The array length is the list size capped at 50, and the i < 50 check keeps any later
        // entries from writing past its end.
        bestChannelsData = new DataPoint[Math.min(mainActivity.mGateway.NET_BEST_CHANNELS_VALUES.size(), 50)];
        for (int i = 0; i < mainActivity.mGateway.NET_BEST_CHANNELS_VALUES.size(); i++) {
            if (i < 50) {
                // A channel index c is drawn at 902.5 + c * 0.25 MHz with a fixed height of -90,
                // so "8" lands at 904.5 MHz.
                bestChannelsData[i] = new DataPoint(902.5 + Double.valueOf(mainActivity.mGateway.NET_BEST_CHANNELS_VALUES.get(i)) * 0.25, -90);
            }
        }

        BarGraphSeries<DataPoint> BEST_CHANNELS_Series = new BarGraphSeries<>(bestChannelsData);
        BEST_CHANNELS_Series.setColor(mainActivity.mColors.GREEN);
        BEST_CHANNELS_Series.setAnimated(true);
        BEST_CHANNELS_Series.setSpacing(90);
        ed_graph.addSeries(BEST_CHANNELS_Series);
    }

    private void updateDataTable() {
        // Clearing first stops rows from an earlier update from piling up under the new ones.
        network_info_scroll_view_container.removeAllViews();

        // Categories in categories order:
        mainActivity.mGlobals.addTitleBar("Scan Results", false, 0, network_info_scroll_view_container);
        mainActivity.mGlobals.addSetting("Average ED Level:", String.format("%.2f", ED_AVG_TOTAL),
                network_info_scroll_view_container);
        mainActivity.mGlobals.addSetting("ED Rating:", getEDRating(ED_AVG_TOTAL),
                network_info_scroll_view_container);
        mainActivity.mGlobals.addSetting("Max ED:", Double.toString(ED_HIGHEST_READING_FREQ) +
                "MHz (" + Double.toString(ED_HIGHEST_READING) + ")",
                network_info_scroll_view_container);
        mainActivity.mGlobals.addSetting("Min ED:", Double.toString(ED_LOWEST_READING_FREQ) +
                        "MHz (" + Double.toString(ED_LOWEST_READING) + ")",
                network_info_scroll_view_container);

        mainActivity.mGlobals.addTitleBar("Your Network Results", false, 0, // CURRENT CM STUFF HERE:
                network_info_scroll_view_container);
        // The mask strings are shown exactly as the gateway object holds them, with no formatting.
        mainActivity.mGlobals.addSetting("CM:", mainActivity.mGateway.NET_CURRENT_CM,
                network_info_scroll_view_container);
        mainActivity.mGlobals.addSetting("Average ED Level:", String.format("%.2f", ED_AVG_CURRENT_CM),
                network_info_scroll_view_container);
        mainActivity.mGlobals.addSetting("ED Rating:", getEDRating(ED_AVG_CURRENT_CM),
                network_info_scroll_view_container);

        mainActivity.mGlobals.addTitleBar("Optimized Network Results", false, 0, network_info_scroll_view_container); // RECOMMENDED CM STUFF HERE:
        mainActivity.mGlobals.addSetting("CM:", mainActivity.mGateway.NET_RECC_CM,
                network_info_scroll_view_container);
        mainActivity.mGlobals.addSetting("Average ED Level:", String.format("%.2f", ED_AVG_REC_CM),
                network_info_scroll_view_container);
        mainActivity.mGlobals.addSetting("ED Rating:", getEDRating(ED_AVG_REC_CM),
                network_info_scroll_view_container);

        mainActivity.mGlobals.addTitleBar("ED Readings", false, 0, network_info_scroll_view_container); // PER-FREQUENCY READINGS HERE:
        double _freq = 902.50;
        for (int i = 0; i < mainActivity.mGateway.NET_ED_VALUES.size(); i++) {
            String _freqTitle;
            // Recommended frequencies get a "* " prefix, using the same index-as-string match as
            // buildEDData.
            if (mainActivity.mGateway.NET_BEST_CHANNELS_VALUES.contains(Integer.toString(i))) {
                _freqTitle = "* " + String.format("%.2f", _freq) + " MHz";
            } else {
                _freqTitle = String.format("%.2f", _freq) + " MHz";
            }
            // A "-" is prepended to the raw string, mirroring the negation used for the graph, so
            // "95" is listed as -95.
            mainActivity.mGlobals.addSetting(_freqTitle, "-" + mainActivity.mGateway.NET_ED_VALUES.get(i),
                    network_info_scroll_view_container);
            _freq += 0.25;
        }
    }


    //Helpers:
    private String getEDRating(double avg) {
        // The rating uses the magnitude, so negative averages rate by distance from zero. For
        // example, -96.3 becomes 96.3, which fails the 100 test and passes 95, giving GOOD.
        double absAvg = Math.abs(avg);
        String rating;
        if (absAvg >= 100) {
            rating = "GREAT";
        } else if (absAvg >= 95) {
            rating = "GOOD";
        } else if (absAvg >= 90) {
            rating = "OK";
        } else if (absAvg >= 80) {
            rating = "BAD";
        } else if (absAvg == 10) {
            rating = "NA";
        } else {
            rating = "TERRIBLE";
        }
        return rating;
    }

}
