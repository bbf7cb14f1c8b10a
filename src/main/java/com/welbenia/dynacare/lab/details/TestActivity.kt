/*
 * Shows a single line graph for a fixed Test in a secure window. LineGraphHelper builds the view,
 * which is added to the root ConstraintLayout at full width and wrapped height.
 */
package com.welbenia.dynacare.lab.details

import android.app.Activity
import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import android.view.WindowManager

import com.welbenia.dynacare.R
import com.welbenia.dynacare.lab.Test

class TestActivity : Activity(){

     override fun onCreate(savedInstanceState: Bundle?) {

         super.onCreate(savedInstanceState)

         // FLAG_SECURE blocks screenshots and keeps the window off non-secure displays. It is set
         // before the content is shown.
         window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
         setContentView(R.layout.activity_test)

         val test = Test("70204-3","","","","",
             "2","mmol/L","NM","positive","","2-6.00",
             "0", "10",
             )


         val view = LineGraphHelper(test).createView()

         val params = ConstraintLayout.LayoutParams(
             ConstraintLayout.LayoutParams.MATCH_PARENT,
             ConstraintLayout.LayoutParams.WRAP_CONTENT)

         // The cast throws if the root view is not a ConstraintLayout.
         val constraint = findViewById(R.id.root) as ConstraintLayout

         constraint.addView(view,params)
    }

}
