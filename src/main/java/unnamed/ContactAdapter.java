/*
 * Binds cursor rows to recycled row views. getView inflates the layout only when no view is passed
 * in, caches the row's widgets in a ViewHolder kept as the view's tag, and then moves the cursor
 * to the position and copies its columns into those widgets.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import belvevan.blogspot.com.R;

// list adapter showing contact names and numbers, with an optional mute checkbox
public final class ContactAdapter
  extends BaseCursorAdapter
{
  private LayoutInflater inflater;
  private int layoutResource;
  private boolean showMuteCheckbox;

  public ContactAdapter(Context context, int layout, boolean showMute, String[] from, int[] to)
  {
    super(context, layout, from, to);
    this.inflater = LayoutInflater.from(context);
    this.layoutResource = layout;
    this.showMuteCheckbox = showMute;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    boolean firstTime = false;
    ViewHolder holder = null;
    if (convertView == null)
    {
      convertView = this.inflater.inflate(this.layoutResource, null);
      holder = new ViewHolder();
      holder.nameView = ((TextView)convertView.findViewById(R.id.name));
      holder.numberView = ((TextView)convertView.findViewById(R.id.number));
      // muteBox is looked up only when the flag is set and stays null otherwise, so every later
      // use checks the same flag.
      if (this.showMuteCheckbox) 
        holder.muteBox = ((CheckBox)convertView.findViewById(R.id.mute));
      convertView.setTag(holder);
      firstTime = true;
    } else
    {
      holder = (ViewHolder)convertView.getTag();
    }
    // If the cursor cannot reach the position, a recycled view keeps the text it showed before.
    if (getCursor().moveToPosition(position))
    {
      // Columns are read by index: 2 is the name, 3 the number and 4 the mute flag, which is read
      // only when the checkbox is shown. The cursor's projection must keep this order.
      String name = getCursor().getString(2);
      String number = getCursor().getString(3);
      int isMuteChecked = 0;
      if (this.showMuteCheckbox)
        isMuteChecked = getCursor().getInt(4);
      if ((firstTime) && (this.showMuteCheckbox)) {
        // This runs only on a newly inflated view, and recycled views keep the setting, so the
        // checkbox only shows state.
        holder.muteBox.setClickable(false);
      }
      holder.nameView.setText(name);
      holder.numberView.setText(number);
      if (this.showMuteCheckbox)
        holder.muteBox.setChecked(isMuteChecked == 1 ? true : false);
    }
    return convertView;
  }

  static final class ViewHolder
  {
    TextView nameView;
    TextView numberView;
    CheckBox muteBox;
  }
}
