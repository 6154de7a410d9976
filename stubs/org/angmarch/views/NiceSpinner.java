// Stand-in for the NiceSpinner view (org.angmarch.views), written from the app's calls.
package org.angmarch.views;

import android.content.Context;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

/** A text view showing the chosen item; a tap opens the list of items under it. */
public class NiceSpinner extends AppCompatTextView {

    public final ListPopupWindow popupWindow;
    private final List<Object> items = new ArrayList<>();
    private int selectedIndex;
    private AdapterView.OnItemClickListener onItemClickListener;

    public NiceSpinner(Context context) {
        this(context, null);
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public NiceSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        popupWindow = new ListPopupWindow(context);
        popupWindow.setAnchorView(this);
        popupWindow.setModal(true);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSelectedIndex(position);
                dismissDropDown();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        setCompoundDrawablesWithIntrinsicBounds(null, null, arrow(), null);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEnabled() && !items.isEmpty()) {
                    showDropDown();
                }
            }
        });
    }

    private ShapeDrawable arrow() {
        int size = (int) (12 * getResources().getDisplayMetrics().density);
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(size, 0);
        path.lineTo(size / 2f, size / 2f);
        path.close();
        ShapeDrawable drawable = new ShapeDrawable(new PathShape(path, size, size));
        drawable.getPaint().setColor(getCurrentTextColor());
        drawable.setIntrinsicWidth(size);
        drawable.setIntrinsicHeight(size);
        return drawable;
    }

    public <T> void attachDataSource(List<T> list) {
        items.clear();
        items.addAll(list);
        // The list shows every item, the chosen one included, so a picked row's position is its
        // index in items; NiceSpinner itself leaves the chosen item out of its list and shifts
        // positions to match.
        popupWindow.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
        setSelectedIndex(0);
    }

    /** Told of each item the user picks from the list. */
    public void addOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int position) {
        if (position >= 0 && position < items.size()) {
            selectedIndex = position;
            setText(String.valueOf(items.get(position)));
        }
    }

    public void showDropDown() {
        popupWindow.show();
    }

    public void dismissDropDown() {
        popupWindow.dismiss();
    }

    public void hideArrow() {
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }
}
