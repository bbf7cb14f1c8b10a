package com.welbenia.utils

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.welbenia.analytic.AnalyticManager
import com.welbenia.data.ApiService
import com.welbenia.data.NonAuthService
import com.welbenia.dynacare.account.AccountRepo
import com.welbenia.dynacare.account.settings.newsequrityquestions.NewSecurityQuestionRepo
import com.welbenia.dynacare.lab.LabDataProvider
import com.welbenia.dynacare.lab.LabRepository
import com.welbenia.dynacare.lab.pdf.PdfRepo
import com.welbenia.dynacare.phr.dashboard.PhrRepository
import com.welbenia.dynacare.phr.records.RecordContract
import com.welbenia.dynacare.phr.records.RecordPresenter
import com.welbenia.fingerprint.FingerprintManager
import com.welbenia.oauth.OAuthManager
import okhttp3.OkHttpClient
import org.koin.android.ext.android.startKoin
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module.module
import org.koin.standalone.StandAloneContext
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The application: starts Koin with [appModule], which defines every type the app injects.
 */
class MainApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Koin must be running before any component asks for an injected value.
        startKoin(this, listOf(appModule))
    }

    /**
     * Stops Koin and starts it again, so the next login gets fresh singletons (token, cached user
     * and lab data).
     */
    fun restartKoin() {
        // Objects that already hold injected instances keep the old ones; only later lookups get
        // the new singletons.
        StandAloneContext.stopKoin()
        startKoin(this, listOf(appModule))
    }

    companion object {
        /** Name of the app's preferences file, the SharedPreferences every class injects. */
        const val PREFS_NAME = "dynacare_prefs"

        /**
         * A Retrofit on the app's API base (ApiService and NonAuthService), read when a service is
         * first built, so the server setting may be given any time before.
         */
        private fun retrofit(client: OkHttpClient): Retrofit = Retrofit.Builder()
            .baseUrl(serverUrl("https://api.labservice.example/"))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .build()

        val appModule = module {
            single<Context> { androidContext() }
            // Every class shares this one file; EncryptionHelper keeps its keys in a separate
            // file.
            single<SharedPreferences> { androidContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) }
            // A single, so the one instance used as the client interceptor is the same one every
            // other holder sees.
            single { OAuthManager(get()) }
            // Signed API calls: OAuthManager puts the Authorization header on each request.
            single { OkHttpClient.Builder().addInterceptor(get<OAuthManager>()).build() }
            // Koin builds a single only when it is first injected, so the Retrofit here is made
            // after startKoin, not at class load.
            single { retrofit(get()).create(ApiService::class.java) }
            // The password-reset calls run before sign-in, without the auth interceptor.
            single { retrofit(OkHttpClient()).create(NonAuthService::class.java) }
            single { AnalyticManager(androidContext()) }
            // Each holder gets its own manager, so one screen's cancel() stops only its own work.
            factory { CoroutineManager() }
            single { EncryptionHelper(androidContext()) }
            single { FingerprintManager(androidContext()) }
            // These singles live until restartKoin, which is what drops cached user and lab data
            // between logins.
            single { AccountRepo() }
            single { LabRepository() }
            single { LabDataProvider(androidContext(), get(), get()) }
            single { PdfRepo() }
            single { PhrRepository() }
            // factory: each injection gets a new instance, so no state carries from one screen to
            // the next.
            factory { NewSecurityQuestionRepo() }
            factory<RecordContract.Presenter> { RecordPresenter() }
        }
    }
}
