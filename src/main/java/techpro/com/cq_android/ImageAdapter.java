package techpro.com.cq_android;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The cells of the Commands screen's grid, one image button a command. Its one command is reset
 * alignment, which asks first (Globals.dialog_request_reset_alignment).
 */
public class ImageAdapter extends BaseAdapter {
    private MainActivity mainActivity;
    private int[] commandIcons = {R.drawable.ic_rotate_align};
    private String[] commandNames = {"Reset Alignment"};

    public ImageAdapter(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public int getCount() {
        return commandIcons.length;
    }

    @Override
    public Object getItem(int position) {
        return commandNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout cell = new LinearLayout(mainActivity);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER);

        ImageButton button = new ImageButton(mainActivity);
        button.setImageResource(commandIcons[position]);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int size = mainActivity.mGlobals.getSquareButtonSize();
        cell.addView(button, new LinearLayout.LayoutParams(size, size));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.mGlobals.dialog_request_reset_alignment();
            }
        });

        TextView label = new TextView(mainActivity);
        label.setText(commandNames[position]);
        label.setGravity(Gravity.CENTER);
        mainActivity.mGlobals.setTextSize(label, R.dimen.text_size_s);
        cell.addView(label);
        return cell;
    }
}
