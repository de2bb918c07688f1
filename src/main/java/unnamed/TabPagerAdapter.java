/*
 * Supplies a view pager with one fragment per added tab. addTab stores the fragment class and
 * arguments in a TabInfo, tags the tab with it and appends it. getItem builds the fragment by
 * class name when the pager asks for that position, so pages follow the order in which tabs were
 * added.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

public final class TabPagerAdapter
  extends FragmentPagerAdapter
{
  private final ArrayList<TabInfo> tabs = new ArrayList<>();
  private final Context context;

  public TabPagerAdapter(AppCompatActivity activity)
  {
    super(activity.getSupportFragmentManager());
    this.context = activity;
  }

  public final void addTab(TabLayout.Tab t, Class<?> fragmentClass, Bundle args)
  {
    TabInfo tabInfo = new TabInfo(fragmentClass, args);
    t.setTag(tabInfo);
    this.tabs.add(tabInfo);
    // Tells the pager that the count has grown so it can show the new page.
    notifyDataSetChanged();
  }

  @Override
  public final int getCount()
  {
    return this.tabs.size();
  }

  @Override
  public final Fragment getItem(int position)
  {
    TabInfo tabInfo = (TabInfo)this.tabs.get(position);
    // The class must have a public no-argument constructor for instantiate to build it, and the
    // stored Bundle becomes the fragment's arguments.
    return Fragment.instantiate(this.context, tabInfo.fragmentClass.getName(), tabInfo.arguments);
  }

  static final class TabInfo
  {
    final Class<?> fragmentClass;
    final Bundle arguments;

    TabInfo(Class<?> fragmentClass, Bundle arguments)
    {
      this.fragmentClass = fragmentClass;
      this.arguments = arguments;
    }
  }
}
