/*
 * Shows two tabs, titled by mTitles, each holding a TabFragment inside a ViewPager that is kept in
 * sync with a TabLayout in both directions. The adapter hands out the fragments stored in mFgs.
 * This lets the activity reach the fragment at a given position and call onTabSelected when its
 * page is selected, and onRestart when the activity restarts. A toolbar icon opens
 * RecordSearchActivity.
 */
package info.cd120.module_hx.online

import android.view.Menu
import android.view.MenuItem

import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.material.tabs.TabLayout

import info.cd120.module_hx.R
import info.cd120.module_hx.base.HXBaseActivity
import kotlinx.android.synthetic.main.hx_consult_list_activity.*

@Route(path = "/hx/advisory_record")
class ConsultListActivity : HXBaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.hx_consult_list_activity
    }

    // Sets the page count: getCount returns its size and mFgs holds one fragment per entry.
    private val mTitles: Array<String> = arrayOf("处理中", "历史")
    // One fragment per title, built once and reused, so mFgs[position] always matches the page at
    // that position. After a recreate it is the page the fragment manager restored (under
    // FragmentPagerAdapter's tag), as the adapter then shows that one.
    private val mFgs: List<TabFragment> by lazy {
        // Looks up the tag built from the pager's id and the position, e.g. position 1 gives
        // "android:switcher:<viewpager id>:1". If that lookup misses, a new fragment is made from
        // the tab title.
        mTitles.mapIndexed { i, title ->
            supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewpager}:$i") as TabFragment?
                ?: TabFragment.newInstance(title)
        }
    }

    override fun afterViewCreated() {

        title = "信息"
        viewpager.adapter = MyViewPagerAdapter()
        // Tabs are filled from the adapter's getPageTitle values, so the adapter is assigned on
        // the line above.
        tablayout.setupWithViewPager(viewpager)
        // Adds a second page-to-tab listener alongside the one setupWithViewPager registers.
        viewpager.addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(
                tablayout
            )
        )

        tablayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                viewpager.setCurrentItem(tab.position)
            }
        })
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // The position is 0 or 1, matching mFgs because both follow the adapter's order.
                mFgs[position].onTabSelected()
            }

        })
    }

    inner class MyViewPagerAdapter : FragmentPagerAdapter(supportFragmentManager) {
        /**
         * FragmentPagerAdapter calls this only when no fragment already exists under the page's
         * tag.
         */
        override fun getItem(position: Int): TabFragment {
            return mFgs[position]
        }

        override fun getPageTitle(position: Int): String {
            return mTitles[position]
        }

        override fun getCount(): Int {
            return mTitles.size
        }

    }

    override fun onRestart() {
        super.onRestart()
        // Only the fragment on the visible page is told, e.g. the second tab when currentItem is
        // 1.
        mFgs[viewpager.currentItem].onRestart()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.img_menu, menu)
        // The result of findItem is used without a null check, so img_menu must contain R.id.img.
        menu.findItem(R.id.img).setIcon(R.drawable.ic_search_white)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every selected item, whatever its id, opens the search screen.
        startActivity(RecordSearchActivity::class.java)
        return super.onOptionsItemSelected(item)
    }
}
