/*
 * Shows the onboarding pager with tab dots, a skip link and one main button. The button steps
 * forward a page until the last one. There it asks for Google Fit permission if it is not yet
 * granted. A successful result for request code 111 ends onboarding through presenter.onDoneClick,
 * the same call the skip link makes. navigateNext opens MainActivity and finishes this activity.
 */
package com.welbenia.dynacare.onboard

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import android.view.View
import com.welbenia.dynacare.MainActivity
import com.welbenia.dynacare.R
import com.welbenia.flash.FlashClient
import com.welbenia.utils.BaseActivity
import com.welbenia.utils.Utils
import kotlinx.android.synthetic.main.activity_onboard.*

class OnBoardActivity : BaseActivity(), OnBoardContract.View, OnBoardContract.AdapterCallback {
    private lateinit var adapter: OnBoardAdapter
    private lateinit var presenter: OnBoardContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboard)
        initUi()
    }

    override fun onStart() {
        super.onStart()
        // The presenter is built in onStart rather than onCreate, so a fresh one replaces it each
        // time the activity restarts.
        presenter = OnBoardPresenter(this)
    }

    private fun initUi() {
        adapter = OnBoardAdapter(this)
        onboard_viewPager.adapter = adapter
        onboard_tab_layout.setupWithViewPager(onboard_viewPager, true)
        vh_onboard_skip.setOnClickListener {
            onSkip()
        }
        onboard_btn.setOnClickListener {
            val currentPosition = onboard_viewPager.currentItem
            // With 3 pages, positions 0 and 1 advance and position 2 falls to the permission
            // branch; if permission is already granted, a tap there does nothing.
            if (currentPosition >= 0 && adapter.count - 1 > currentPosition) {
                onboard_viewPager.currentItem = onboard_viewPager.currentItem + 1
                analytic.trackButtonClick("onboard_flow_next")
            } else {
                if (!Utils.isGoogleFitGranted(applicationContext)) {
                    Utils.askGoogleFitPermission(this)
                }
            }
        }
        onboard_viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Same last-page test as the button: only the last page shows the skip link and
                // the activate label, while earlier pages hide skip and read next.
                if (position >= 0 && adapter.count - 1 > position) {
                    vh_onboard_skip.visibility = View.GONE
                    onboard_btn.text = FlashClient.getString(resources.getString(R.string.onboard_next))
                            ?: resources.getString(R.string.onboard_next)
                } else {
                    vh_onboard_skip.visibility = View.VISIBLE
                    onboard_btn.text = FlashClient.getString(resources.getString(R.string.onboard_activiate))
                            ?: resources.getString(R.string.onboard_activiate)
                }

            }

        })
    }

    override fun onSkip() {
        presenter.onDoneClick()
    }

    override fun updateSliderContent() {
    }


    override fun showDialog() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code or a cancelled result leaves the user on the last page.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            presenter.onDoneClick()
        }
    }

    override fun navigateNext() {
        // finish removes onboarding from the back stack, so Back does not return to it.
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun onResume() {
        super.onResume()
    }
}
