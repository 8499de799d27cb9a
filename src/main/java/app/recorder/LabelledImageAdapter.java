/*
 * Supplies rows that pair a text label with an icon. Icons are decoded once in the constructor at
 * 64 times the display scale and cached in an array that runs parallel to the labels. getView then
 * only binds the cached bitmaps to recycled row views through a holder.
 */
package app.recorder;

import org.soltetec.recorder.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class LabelledImageAdapter extends BaseAdapter {
    
    public static final String EMPTY_TEXT = "";
    
    private int resIds[];
    private String labels[];
    private Context context;
    private LayoutInflater inflater;
    private Bitmap[] bitmaps;    

    public LabelledImageAdapter(Context context, String[] labels, int[] resIds) {
        this.context = context;
        this.labels = labels;
        this.resIds = resIds;        
        inflater = LayoutInflater.from(context);
        bitmaps = new Bitmap[resIds.length];
        for(int i=0;i<resIds.length;i++) {
            try {
                // A resource id of 0 means the row has no icon, so its slot stays null and no
                // image is shown.
                if(resIds[i] != 0) {
                    bitmaps[i] = BitmapLoader.load(context.getResources(), resIds[i], BitmapLoader.DEFAULT_MODE, 64 * PrefCache.displayScale, 64 * PrefCache.displayScale);
                }
            } catch(Throwable t) {
                // A failed decode is recorded and leaves that slot null, so one bad resource does
                // not stop the adapter from being built.
                Log2.recordException(t);
            }
        }
    }
    
    public int getCount() {
        // The count comes from resIds, so labels must be at least as long as resIds for getItem
        // and getView to stay in range.
        return resIds.length;
    }

    public Object getItem(int i) {        
        return labels[i];
    }

    public long getItemId(int i) {        
        return i;
    }

    public View getView(final int index, View view, ViewGroup parent) {
        
        LabelledImageHolder holder;
        
        if(view == null) {
            view = inflater.inflate(R.layout.labelledimageitem, null);
            
            holder = new LabelledImageHolder();
            
            holder.title = (TextView) view.findViewById(R.id.listtitle);
            holder.icon = (ImageView) view.findViewById(R.id.image);
            
            // The holder is kept on the view so a recycled view skips the findViewById lookups.
            view.setTag(holder);
            
        } else {
            holder = (LabelledImageHolder) view.getTag();
        }
        
        holder.title.setText(labels[index]);
        holder.icon.setImageBitmap(bitmaps[index]);
        
        return view;
    }
    
    /**
     * Only title and icon are filled by this adapter.
     */
    static class LabelledImageHolder {
        TextView title;
        TextView subtitle;
        TextView footer;
        ImageView icon;
    }
}
