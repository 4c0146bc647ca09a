/*
 * Shows the first-run guide as three swipeable pages and leaves for WebViewActivity from the last
 * one. initImgView fills guides before the pager adapter is set. The adapter then serves those
 * same View objects by position, adding them to and removing them from the container as pages come
 * and go. A click on the last page stores SpKey.FIRST as true, which SplashActivity reads to skip
 * this screen on later launches.
 */
package com.dorrovio.carmall.activity

import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.dorrovio.carmall.R
import com.dorrovio.carmall.constant.SpKey
import com.dorrovio.carmall.utils.Sp

/**
 * 引导页
 */
class GuideActivity : BaseActivity() {

    var guides = ArrayList<View>()

    override fun init() {
        setViewPager()
    }

    /**
     * Calling this again would add three more views to guides, so getCount would return 6.
     */
    fun setViewPager() {
        initImgView()
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = object : PagerAdapter() {
            override fun isViewFromObject(view: View, obj: Any): Boolean {
                return view == obj
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view = guides[position]
                container.addView(view)
                // With three pages, only position 2 gets the click listener.
                if (position == guides.size - 1) {
                    //当显示到最后一页时，点击 启动主页面 并 关闭引导界面
                    view.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            //启动主页面
                            Sp.getInstance().putBoolean(SpKey.FIRST, true)
                            startActivity(WebViewActivity::class.java)

                            // Finishing removes the guide from the back stack, so Back from the
                            // web page does not return here.
                            finish()
                        }
                    })
                }
                // The view itself is the page key, which isViewFromObject compares by equality.
                return guides[position]
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(guides[position])
            }

            override fun getCount(): Int {
                return guides.size
            }
        }
    }

    fun initImgView() {
        val view1 = View.inflate(this, R.layout.item_guide, null)
        view1.findViewById<ImageView>(R.id.iv_guide).setBackgroundResource(R.mipmap.guide1)
        val view2 = View.inflate(this, R.layout.item_guide, null)
        view2.findViewById<ImageView>(R.id.iv_guide).setBackgroundResource(R.mipmap.guide2)
        val view3 = View.inflate(this, R.layout.item_guide, null)
        view3.findViewById<ImageView>(R.id.iv_guide).setBackgroundResource(R.mipmap.guide3)
        guides.add(view1)
        guides.add(view2)
        guides.add(view3)
    }

    override fun setLayout(): Int {
        return R.layout.activity_guide
    }
}
