package com.welbenia.dynacare.onboard

import com.welbenia.utils.BasePresenter
import com.welbenia.utils.BaseView

import org.koin.standalone.KoinComponent

/**
 * Defines the contract between The onboard process Presenter, Repository and View
 */
interface OnBoardContract{
    interface View : BaseView<Presenter> {
         /**
          * Called by the presenter only after the seen-onboarding flag has been written.
          */
         fun navigateNext()
         fun updateSliderContent()
    }
    interface Presenter: BasePresenter,KoinComponent{
        fun onDoneClick()
    }
    interface Repository: KoinComponent{
        /**
         * Content comes back as a mutable list; an empty list means no slider content.
         */
        fun getOnBoardingContent(): ArrayList<OnBoardModel>
    }
    //---Adapter Callback---//
    interface AdapterCallback{
        /**
         * Raised by the adapter when the user skips the slides.
         */
        fun onSkip()
    }
}
