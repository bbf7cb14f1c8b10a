/*
 * Returns onboarding content, which here is always a new, empty list.
 */
package com.welbenia.dynacare.onboard

/**
 * The onboard process Repository
 */
class OnBoardRepository: OnBoardContract.Repository{
    override fun getOnBoardingContent(): ArrayList<OnBoardModel>{
        return arrayListOf()
    }
}
