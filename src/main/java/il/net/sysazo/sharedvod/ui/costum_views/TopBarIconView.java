/*
 * A top bar item that shows either an image button or a text label, and reports a click on either
 * one as a click on itself. init inflates the top_bar_icon_view layout, finds both children, makes
 * this view their click listener, adds the layout as a child and picks which child is visible.
 * Callers then set the image, the text and the listener.
 */
package il.net.sysazo.sharedvod.ui.costum_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;

public class TopBarIconView extends LinearLayout implements View.OnClickListener {
    private ImageButton imageButton;
    private TextView textView;
    private TopBarIconViewOnClickListener topBarIconViewOnClickListener;

    public TopBarIconView(Context context) {
        super(context);
        init();
    }

    public TopBarIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopBarIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        // Inflating with a null parent and without attaching returns the layout's root, which
        // addView then places inside this LinearLayout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.top_bar_icon_view, null, false);

        imageButton = (ImageButton) view.findViewById(R.id.image_view_icon);
        textView = (TextView) view.findViewById(R.id.text_view);

        textView.setOnClickListener(this);
        imageButton.setOnClickListener(this);

        addView(view);

        toggleImageOrText();
    }

    private void toggleImageOrText() {
        // Text is shown only on a tablet in the "next" flavor, and the image in every other case.
        // Both setters update their view whether or not it is visible.
        if (Utils.isTablet(getContext()) && AppController.getFlavoreName().equals("next")) {
            textView.setVisibility(View.VISIBLE);
            imageButton.setVisibility(View.GONE);
        }else {
            textView.setVisibility(View.GONE);
            imageButton.setVisibility(View.VISIBLE);
        }
    }

    public void setImageBackground(int imageResource){
        imageButton.setBackgroundResource(imageResource);
    }

    public void setTextToTextView(String text){
        textView.setText(text);
    }

    public void setTopBarIconViewOnClickListener(
            TopBarIconViewOnClickListener topBarIconViewOnClickListener){
        this.topBarIconViewOnClickListener = topBarIconViewOnClickListener;
    }

    @Override
    public void onClick(View v) {
        topBarIconViewOnClickListener.onTopBarIconClick(this);
    }

    public interface TopBarIconViewOnClickListener {
        void onTopBarIconClick(View topBarIconView);
    }
}
