/*
 * Holds compile-time string constants in one package-level namespace: relative API path segments,
 * dotted form value keys for record fields, province codes, health measurement types and units,
 * locale tags, and analytics screen and event names. Every entry is a const val String, so each
 * value is inlined at its use sites and there is no object to create and no setup order to follow.
 * Several groups line up with each other. The three thirteen-entry province lists run in the same
 * order, and the add, edit and delete event names share one set of record suffixes, so adding an
 * entry to one group usually means adding its partner in the others.
 */
package com.welbenia.dynacare.phr.records

//-----------------API FORM KEYS----------------------//
const val HEALTH_BLOOD_GLUCOSE = "blood_glucose"
/**
 * HEALTH_BLOOD_GLUCOSE, HEALTH_WEIGHT and HEALTH_STEPS hold the same strings as
 * API_FORM_HEALTH_TYPE_BLOOD_GLUCOSE, API_FORM_HEALTH_TYPE_WEIGHT and API_FORM_HEALTH_TYPE_STEPS
 * further down, so a value from either set compares equal to its partner; editing one without the
 * other breaks that equality.
 */
const val HEALTH_WEIGHT = "weight"
const val HEALTH_STEPS = "steps"
/**
 * Path values here and in the group below carry no leading or trailing slash, so whatever joins
 * them onto a base has to supply the separator itself.
 */
const val ALLERGY_PATH = "allergies"

const val APPOINTMENT_PATH = "appointments"

/**
 * DIN_PATH is MEDICATION_PATH with a sub-segment: "medications" + "/" + "DIN" gives
 * "medications/DIN". It is the only path value with an inner slash, and since it is a separate
 * literal it does not follow MEDICATION_PATH if that value changes.
 */
const val DIN_PATH = "medications/DIN"

//paths based on baseurl
const val FAMILY_HISTORIES_PATH = "familyHistories"
/**
 * Some paths, such as "familyHistories" and "selfReportedTests", are camel case, so anything built
 * from them or compared against them depends on that exact casing.
 */
const val HEALTH_PATH = "health"
const val LAB_TEST_PATH = "selfReportedTests"
const val LIFESTYLE_PATH = "lifestyleFactors"
const val MEDICAL_HISTORY_PATH = "medicalHistories"
const val MEDICATION_PATH = "medications"

const val VACCINES_PATH = "vaccines"
const val SOCIAL_HISTORY_PATH = "socialHistory"
const val PRACTITIONERS_PATH = "practitioners"
const val PHARMACY_PATH = "pharmacies"
/**
 * Unlike the dotted form.* keys below, the four medication type values are bare upper-case words.
 */
const val API_FORM_MEDICATION_TYPE_PRESCRIPTION = "PRESCRIPTION"
const val API_FORM_MEDICATION_TYPE_NONPRESCRIPTION = "NONPRESCRIPTION"
const val API_FORM_MEDICATION_TYPE_NATURAL = "NATURAL"
const val API_FORM_MEDICATION_TYPE_SUPPLEMENT = "SUPPLEMENT"

// enum.allergies.reactionType values
const val API_FORM_ALLERGIES_REACTIONTYPE_OTHER = "form.allergies.nasal.other"

// enum.allergies.reactionCategory values
const val API_FORM_ALLERGIES_CATEGORY_DRUG = "form.allergies.category.drug"
/**
 * The four category keys share the prefix "form.allergies.category.", so matching on that prefix
 * finds all of them, while API_FORM_ALLERGIES_REACTIONTYPE_OTHER above sits under
 * "form.allergies.nasal." and is not matched.
 */
const val API_FORM_ALLERGIES_CATEGORY_FOOD = "form.allergies.category.food"
const val API_FORM_ALLERGIES_CATEGORY_ENVIRONMENTAL = "form.allergies.category.enviromental"
const val API_FORM_ALLERGIES_CATEGORY_MISCELLANEOUS = "form.allergies.category.miscellaneous"

// enum.healthcarePractitoner.type values
const val API_FORM_HEALTHCARE_PRACTITIONER_OTHER = "form.generic.other"

// enum.healthcarePractitoner.provinceCode values
const val API_FORM_HEALTHCARE_PRACTITIONER_PROVINCE_BC = "form.healthcare.pratcitioner.province.british.columbia"
/**
 * The thirteen practitioner province keys run in the same order as the pharmacy keys and the
 * PROVINCE_ codes further down (BC, AB, SK, MB, ON, QC, NB, NS, PE, NL, NT, YT, NU), so entry n of
 * each list names the same province; a new entry belongs in all three at the same position.
 */
const val API_FORM_HEALTHCARE_PRACTITIONER_PROVINCE_AB = "form.healthcare.pratcitioner.province.alberta"
const val API_FORM_HEALTHCARE_PRACTITIONER_PROVINCE_SK = "form.healthcare.pratcitioner.province.saskatchewan"
const val API_FORM_HEALTHCARE_PRACTITIONER_PROVINCE_MB = "form.healthcare.pratcitioner.province.manitoba"
const val API_FORM_HEALTHCARE_PRACTITIONER_PROVINCE_ON = "form.healthcare.pratcitioner.province.ontario"
const val API_FORM_HEALTHCARE_PRACTITIONER_PROVINCE_QC = "form.healthcare.pratcitioner.province.quebec"
const val API_FORM_HEALTHCARE_PRACTITIONER_PROVINCE_NB = "form.healthcare.pratcitioner.province.new.brunswick"
const val API_FORM_HEALTHCARE_PRACTITIONER_PROVINCE_NS = "form.healthcare.pratcitioner.province.nova.scotia"
const val API_FORM_HEALTHCARE_PRACTITIONER_PROVINCE_PE = "form.healthcare.pratcitioner.province.prince.edward.island"
const val API_FORM_HEALTHCARE_PRACTITIONER_PROVINCE_NL = "form.healthcare.pratcitioner.province.newfoundland.and.labrador"
const val API_FORM_HEALTHCARE_PRACTITIONER_PROVINCE_NT = "form.healthcare.pratcitioner.province.northwest.territories"
const val API_FORM_HEALTHCARE_PRACTITIONER_PROVINCE_YT = "form.healthcare.pratcitioner.province.yukon"
const val API_FORM_HEALTHCARE_PRACTITIONER_PROVINCE_NU = "form.healthcare.pratcitioner.province.nunavut"

// enum.healthcarePractitoner.specialityCode values
const val API_FORM_HEALTHCARE_PRACTITIONER_SPECIALITY_FAMILY_DOCTOR = "form.healthcare.pratcitioner.speciality.family.doctor"

// enum.pharmacy.provinceCode values
const val API_FORM_PHARMACY_PROVINCE_BC = "form.pharmacy.province.british.columbia"
/**
 * Pharmacy keys differ from the practitioner keys above only in their prefix,
 * "form.pharmacy.province." instead of "form.healthcare.pratcitioner.province.", and share the
 * trailing segments, for example "ontario" in both.
 */
const val API_FORM_PHARMACY_PROVINCE_AB = "form.pharmacy.province.alberta"
const val API_FORM_PHARMACY_PROVINCE_SK = "form.pharmacy.province.saskatchewan"
const val API_FORM_PHARMACY_PROVINCE_MB = "form.pharmacy.province.manitoba"
const val API_FORM_PHARMACY_PROVINCE_ON = "form.pharmacy.province.ontario"
const val API_FORM_PHARMACY_PROVINCE_QC = "form.pharmacy.province.quebec"
const val API_FORM_PHARMACY_PROVINCE_NB = "form.pharmacy.province.new.brunswick"
const val API_FORM_PHARMACY_PROVINCE_NS = "form.pharmacy.province.nova.scotia"
const val API_FORM_PHARMACY_PROVINCE_PE = "form.pharmacy.province.prince.edward.island"
const val API_FORM_PHARMACY_PROVINCE_NL = "form.pharmacy.province.newfoundland.and.labrador"
const val API_FORM_PHARMACY_PROVINCE_NT = "form.pharmacy.province.northwest.territories"
const val API_FORM_PHARMACY_PROVINCE_YT = "form.pharmacy.province.yukon"
const val API_FORM_PHARMACY_PROVINCE_NU = "form.pharmacy.province.nunavut"

// enum.medicalHistory.conditionType values
const val API_FORM_MEDICALHISTORY_CONDITION_TYPE_OTHER = "form.generic.other"

// enum.medicalHistory.status values
const val API_FORM_MEDICALHISTORY_STATUS_ONGOING = "form.medicalhistory.status.ongoing"
/**
 * API_FORM_MEDICALHISTORY_CONDITION_TYPE_OTHER and API_FORM_HEALTHCARE_PRACTITIONER_OTHER both
 * hold "form.generic.other", so a check against either one also accepts the other, and in a Kotlin
 * when listing both, only the first matching branch runs.
 */
const val API_FORM_MEDICALHISTORY_STATUS_RESOLVED = "form.medicalhistory.status.resolved"

// enum.vaccine.status values
const val API_FORM_VACCINATION_STATUS_COMPLETE = "form.vaccination.status.complete"
/**
 * Vaccination status has two keys here, complete and incomplete; any other incoming value matches
 * neither constant.
 */
const val API_FORM_VACCINATION_STATUS_INCOMPLETE = "form.vaccination.status.incomplete"

// enum.socialHistory.whereLive values
const val API_FORM_SOCIALHISTORY_WHERELIVE_ALONE = "form.socialhistory.wherelive.alone"
/**
 * The five where-live keys share the prefix "form.socialhistory.wherelive."; multi-word options
 * are joined with dots, as in "with.family" and "managed.care.facility".
 */
const val API_FORM_SOCIALHISTORY_WHERELIVE_WITH_FAMILY = "form.socialhistory.wherelive.with.family"
const val API_FORM_SOCIALHISTORY_WHERELIVE_WITH_SPOUSE = "form.socialhistory.wherelive.with.spouse"
const val API_FORM_SOCIALHISTORY_WHERELIVE_RETIREMENT_HOME = "form.socialhistory.wherelive.retirement.home"
const val API_FORM_SOCIALHISTORY_WHERELIVE_MANAGED_CARE_FACILITY = "form.socialhistory.wherelive.managed.care.facility"

// enum.socialHistory.maritalStatus values
const val API_FORM_SOCIALHISTORY_MARITAL_SINGLE = "form.socialhistory.marital.single"
/**
 * Six marital keys, all under "form.socialhistory.marital.", one word each after the prefix.
 */
const val API_FORM_SOCIALHISTORY_MARITAL_MARRIED = "form.socialhistory.marital.married"
const val API_FORM_SOCIALHISTORY_MARITAL_COHABITING = "form.socialhistory.marital.cohabiting"
const val API_FORM_SOCIALHISTORY_MARITAL_DIVORCED = "form.socialhistory.marital.divorced"
const val API_FORM_SOCIALHISTORY_MARITAL_WIDOWED = "form.socialhistory.marital.widowed"
const val API_FORM_SOCIALHISTORY_MARITAL_SEPARATED = "form.socialhistory.marital.separated"

// enum.socialHistory.familySupport values
const val API_FORM_SOCIALHISTORY_MAKEUP_SISTER = "form.socialhistory.makeup.sister"
/**
 * These three keys sit under "form.socialhistory.makeup."; sister and brother also appear as
 * API_FORM_FAMILYHISTORY_MEMBER_ keys under "form.familyhistory.member.", and the two sets never
 * compare equal.
 */
const val API_FORM_SOCIALHISTORY_MAKEUP_BROTHER = "form.socialhistory.makeup.brother"
const val API_FORM_SOCIALHISTORY_MAKEUP_CHILDREN = "form.socialhistory.makeup.children"

// HealthRiskAssessment.alcoholComsumption values
const val API_FORM_HEALTHRISK_ALCOHOL_NEVER = "form.healthrisk.alcohol.never"
/**
 * The four alcohol keys run from never to the most frequent, so list order can serve as a ranking;
 * numbers inside keys such as "2.to.4" are dotted text, not parsed values.
 */
const val API_FORM_HEALTHRISK_ALCOHOL_1_MONTH = "form.healthrisk.alcohol.montly"
const val API_FORM_HEALTHRISK_ALCOHOL_2_4_MONTH = "form.healthrisk.alcohol.2.to.4.at.week"
const val API_FORM_HEALTHRISK_ALCOHOL_4_MORE_MONTH = "form.healthrisk.alcohol.4.or.more.at.week"

// HealthRiskAssessment.smokingTendency values
const val API_FORM_HEALTHRISK_SMOKE_YES = "form.healthrisk.smoke.yes"
const val API_FORM_HEALTHRISK_SMOKE_NO = "form.healthrisk.smoke.no"
const val API_FORM_HEALTHRISK_SMOKE_NOT_NOW = "form.healthrisk.smoke.not.now"

// HealthRiskAssessment.caffeineConsumption values
const val API_FORM_HEALTHRISK_CAFFEINE_NEVER = "form.healthrisk.caffeine.never"
/**
 * Five caffeine keys run from "never" up to "more.5", the same low-to-high direction as the
 * alcohol list.
 */
const val API_FORM_HEALTHRISK_CAFFEINE_1_2 = "form.healthrisk.caffeine.1.to.2"
const val API_FORM_HEALTHRISK_CAFFEINE_3_4 = "form.healthrisk.caffeine.3.to.4"
const val API_FORM_HEALTHRISK_CAFFEINE_4_5 = "form.healthrisk.caffeine.4.to.5"
const val API_FORM_HEALTHRISK_CAFFEINE_MORE_5 = "form.healthrisk.caffeine.more.5"

// HealthRiskAssessment.exerciseConsumption values
const val API_FORM_HEALTHRISK_EXERCISE_MORE_150 = "form.healthrisk.exercise.more.150"
/**
 * The exercise keys run the other way, from "more.150" down to "never", so any ranking shared with
 * the alcohol and caffeine lists has to reverse this one.
 */
const val API_FORM_HEALTHRISK_EXERCISE_LESS_150 = "form.healthrisk.exercise.less.150"
const val API_FORM_HEALTHRISK_EXERCISE_LESS_60 = "form.healthrisk.exercise.less.60"
const val API_FORM_HEALTHRISK_EXERCISE_NEVER = "form.healthrisk.exercise.never"

// HealthRiskAssessment.screenTime values
const val API_FORM_HEALTHRISK_SCREEN_LESS_1HR = "form.healthrisk.screen.less.1hr"
/**
 * Four screen-time keys run from "less.1hr" up to "more.8hr".
 */
const val API_FORM_HEALTHRISK_SCREEN_2HR_4HR = "form.healthrisk.screen.2hr.to.4hr"
const val API_FORM_HEALTHRISK_SCREEN_5HR_7HR = "form.healthrisk.screen.5hr.to.7hr"
const val API_FORM_HEALTHRISK_SCREEN_MORE_8HR = "form.healthrisk.screen.more.8hr"

// FamilyHistory.familyMember values
const val API_FORM_FAMILYHISTORY_MEMBER_MOTHER = "form.familyhistory.member.mother"
/**
 * Four family member keys, each one word after "form.familyhistory.member.".
 */
const val API_FORM_FAMILYHISTORY_MEMBER_FATHER = "form.familyhistory.member.father"
const val API_FORM_FAMILYHISTORY_MEMBER_SISTER = "form.familyhistory.member.sister"
const val API_FORM_FAMILYHISTORY_MEMBER_BROTHER = "form.familyhistory.member.brother"

// Provinces
const val PROVINCE_BC = "BC"
/**
 * Two-letter upper-case codes in the same order as both province key lists above, so PROVINCE_ON
 * "ON" pairs by position with the two "...province.ontario" keys.
 */
const val PROVINCE_AB = "AB"
const val PROVINCE_SK = "SK"
const val PROVINCE_MB = "MB"
const val PROVINCE_ON = "ON"
const val PROVINCE_QC = "QC"
const val PROVINCE_NB = "NB"
const val PROVINCE_NS = "NS"
const val PROVINCE_PE = "PE"
const val PROVINCE_NL = "NL"
const val PROVINCE_NT = "NT"
const val PROVINCE_YT = "YT"
const val PROVINCE_NU = "NU"

/**
 * API_FORM_HEALTH_TYPE_BMI, like height, blood pressure and calories, has no matching HEALTH_
 * constant at the top of the file.
 */
const val API_FORM_HEALTH_TYPE_BMI = "bmi"

const val API_FORM_HEALTH_TYPE_BLOOD_GLUCOSE = "blood_glucose"
const val API_FORM_HEALTH_TYPE_WEIGHT = "weight"
const val API_FORM_HEALTH_TYPE_HEIGHT = "height"
const val API_FORM_HEALTH_TYPE_BLOOD_PRESSURE = "blood_pressure"
const val API_FORM_HEALTH_TYPE_STEPS = "steps"
const val API_FORM_HEALTH_TYPE_CALORIES = "calories"

/**
 * These are the usual unit symbols: mmol/L and mg/dL for concentration, mmHg for pressure, kcal
 * for energy, kg and lbs for mass, and cm, ft/in and metres for length. Three of them contain a
 * slash, which would need encoding inside a URL path segment.
 */
const val API_FORM_HEALTH_UNIT_MMOLL = "mmol/L"
const val API_FORM_HEALTH_UNIT_MGDL = "mg/dL"
const val API_FORM_HEALTH_UNIT_MMHG = "mmHg"
const val API_FORM_HEALTH_UNIT_KCAL = "kcal"
const val API_FORM_HEALTH_UNIT_KG = "kg"
const val API_FORM_HEALTH_UNIT_LBS = "lbs"
const val API_FORM_HEALTH_UNIT_CM = "cm"
const val API_FORM_HEALTH_UNIT_IMPERIAL_HEIGHT = "ft/in"
const val API_FORM_HEALTH_UNIT_METRES = "metres"
//---------------------------------------------------//
const val EN_CA = "en-ca"
const val FR_CA = "fr-ca"
const val ERROR_400 = "error_400"
const val USER_EMAIL = "user_email"
/**
 * The two PDF kinds; ANALYTICS_MY_LAB_RESULT_PDF_SUMMARY and ANALYTICS_MY_LAB_RESULT_PDF_FULL
 * further down end in the same words.
 */
const val PDF_SUMMARY_TYPE = "summary"
const val PDF_FUlL_TYPE = "full"
const val SUCCESS = "success"
const val PARAMNAME = "paramName"
/**
 * "about:blank" is the standard URL for an empty page.
 */
const val URL_BLANK = "about:blank"

//-----------------------Analytics-------------------//
const val ANALYTIC_SCREEN_LOGIN = "login"
/**
 * Screen and API names mostly pair by prefix: "login" becomes "api_login" and "forgot_pw" becomes
 * "api_forgot_pw".
 */
const val ANALYTIC_API_LOGIN = "api_login"
const val ANALYTIC_SCREEN_FORGOT_PW = "forgot_pw"
const val ANALYTIC_API_FORGOT_PW = "api_forgot_pw"
const val ANALYTIC_SCREEN_FORGOT_PW_SENT = "forgot_pw_sent"
const val ANALYTIC_API = "api_call"
const val ANALYTIC_SCREEN_SECURITY_QUESTION = "security_question"

const val ANALYTIC_SCREEN_SPLASH = "splash"
const val ANALYTIC_SCREEN_ONBOARD = "onboard"
const val ANALYTIC_SCREEN_HOME = "dashboard_main"
const val ANALYTIC_SCREEN_ARTICLES = "dashboard_articles"

const val ANALYTIC_BUTTONCLICK="button_click"
const val ANALYTIC_SCREEN_LAB = "lab_main"
/**
 * ANALYTIC_API_LAB and ANALYTIC_API_ACCOUNT put "+" after "api_", so prefixing "lab_main" or
 * "account" with "api_" does not reproduce them.
 */
const val ANALYTIC_API_LAB = "api_+lab_main"
/**
 * ANALYTIC_SCREEN_LAB_SEARCH holds "lab_search", the same value as ANALYTICS_SEARCH further down,
 * while ANALYTICS_MY_LAB_RESULT_SEARCH holds "labs_search" and differs by one letter.
 */
const val ANALYTIC_SCREEN_LAB_SEARCH="lab_search"
const val ANALYTIC_SCREEN_LAB_DETAIL="lab_detail"
const val ANALYTIC_SCREEN_PHR = "phr_main"
const val ANALYTIC_SCREEN_RECORD = "phr_record"
const val ANALYTIC_SCREEN_ACCOUNT = "account"
const val ANALYTIC_SCREEN_HUB = "hub"

const val ANALYTIC_SCREEN_PROFILE = "profile_main"
const val ANALYTIC_SCREEN_PROFILE_EDIT = "profile_edit"
const val ANALYTIC_API_ACCOUNT = "api_+account"
const val ANALYTIC_SCREEN_PROFILE_SETTING = "profile_setting"
const val ANALYTIC_SCREEN_PROFILE_FAQ = "profile_faq"
const val ANALYTIC_SCREEN_PROFILE_CONTACT_US = "profile_contact_us"
const val ANALYTIC_SCREEN_PROFILE_TERMS = "profile_terms"
const val ANALYTIC_SCREEN_PROFILE_NEW_EMAIL = "profile_new_email"
const val ANALYTIC_SCREEN_PROFILE_NEW_PASSWORD = "profile_new_password"
const val ANALYTIC_SCREEN_SETTING_NEW_PASSWORD = "setting_new_password"
const val ANALYTIC_SCREEN_SETTING_NEW_SECURITY_QUESTION = "setting_new_security_question"
/**
 * Each record screen name is "phr_record_" plus a record word, and the API name for the same
 * record adds "api_" in front, so "phr_record_allergy" pairs with "api_phr_record_allergy".
 */
const val ANALYTIC_SCREEN_RECORD_ALLERGY = "phr_record_allergy"
const val ANALYTIC_SCREEN_RECORD_MED_HIS = "phr_record_medical_history"
const val ANALYTIC_SCREEN_RECORD_FAM_HIS = "phr_record_family_history"
const val ANALYTIC_SCREEN_RECORD_MED = "phr_record_medication"
const val ANALYTIC_SCREEN_RECORD_DIN_SEARCH = "phr_record_din_search"

const val ANALYTIC_SCREEN_RECORD_APPOINT = "phr_record_appointment"
const val ANALYTIC_SCREEN_RECORD_LSF = "phr_record_life_style_factors"
const val ANALYTIC_SCREEN_RECORD_VITALS = "phr_record_vitals"
const val ANALYTIC_SCREEN_RECORD_VACCINE = "phr_record_vaccine"

const val ANALYTIC_SCREEN_RECORD_SOC_HIS = "phr_record_social_history"
const val ANALYTIC_SCREEN_RECORD_PRAC = "phr_record_practitioners"
const val ANALYTIC_SCREEN_RECORD_PHARMACY = "phr_record_pharmacy"
const val ANALYTIC_SCREEN_RECORD_LAB = "phr_record_lab"
/**
 * Of the thirteen record screens above, eleven have an api_phr_record_ partner here; social
 * history and DIN search have none.
 */
const val ANALYTIC_API_PHR_VITAL_ = "api_phr_record_vitals"
const val ANALYTIC_API_PHR_ALLERGY = "api_phr_record_allergy"
const val ANALYTIC_API_PHR_LSF = "api_phr_record_life_style_factors"
const val ANALYTIC_API_PHR_MED_HIS = "api_phr_record_medical_history"
const val ANALYTIC_API_PHR_FAM_HIS = "api_phr_record_family_history"
const val ANALYTIC_API_PHR_MED = "api_phr_record_medication"
const val ANALYTIC_API_PHR_APPOINTMENT = "api_phr_record_appointment"
const val ANALYTIC_API_PHR_LAB = "api_phr_record_lab"
const val ANALYTIC_API_PHR_VACCINE = "api_phr_record_vaccine"

const val ANALYTIC_API_PHR_PHARM = "api_phr_record_pharmacy"
const val ANALYTIC_API_PHR_PRAC = "api_phr_record_practitioners"


//-----------------------Analytics Screens----------//

const val SCREEN_LOG_IN = "Login"
/**
 * SCREEN_ names are title case with spaces, unlike the snake-case names above.
 */
const val SCREEN_RESET_PASSWORD = "Reset Password"
const val SCREEN_HOME = "Home Screen"
const val SCREEN_MY_HEALTH_RECORD = "My Health Records"
/**
 * This value begins with a space, which is part of the string in every comparison and log.
 */
const val SCREEN_MY_ACCOUNT = " My Account"
const val SCREEN_MY_LAB_RESULT = "My Lab Results"
const val SCREEN_ERROR_EVENT = "Error Event"
const val SCREEN_NAVIGATION = "Navigation"
const val SCREEN_HUB = "HUB"

//-----------------------Analytics Event------------//
const val ANALYTICS_HUB_OPEN = "hub_open_netcheckin"
/**
 * Both hub events end in "netcheckin" and differ only in the open or install word.
 */
const val ANALYTICS_HUB_INSTALL = "hub_install_netcheckin"

const val ANALYTIC_API_AUTH = "api_oauth"

const val ANALYTIC_API_HOME_DASHBOARD = "api_home_dashboard"
const val ANALYTIC_API_PHR_DASHBOARD = "api_phr_dashboard"
/**
 * ANALYTICS_API_ERRORS holds a plain sentence with spaces, not a snake-case name.
 */
const val ANALYTICS_API_ERRORS = "we failed to get api result"
const val ANALYTICS_LOGIN_BTN = "login_userpass"
const val ANALYTICS_LOGIN_BIO = "login_bio"
const val ANALYTICS_LOGIN_MANUAL = "login_manual"
const val ANALYTICS_LOGIN_ACC_LOCKED = "login_account_locked"
const val ANALYTICS_LOGIN_ACC_EXPIRED = "login_account_expired"
const val ANALYTICS_LOGIN_PWD_INCORRECT = "login_password_incorrect"
const val ANALYTICS_RESET_PWD_COMPLETE = "reset_password"
const val ANALYTICS_LOGIN_FORGOT_PW = "login_forgotpass"
/**
 * ANALYTICS_LOGIN_FORGOT_PW ("login_forgotpass") and ANALYTICS_LOGIN_FORGOT_PWD
 * ("login_forgot_password") are distinct strings, so matching on one never matches the other.
 */
const val ANALYTICS_LOGIN_FORGOT_PWD = "login_forgot_password"
const val ANALYTICS_FORGOT_PW_LINK_SENT = "forgot_pw_linksent_close"
const val ANALYTICS_ONBOARD_ACTIVATE = "onboard_flow_activate_health_track"
const val ANALYTICS_ONBOARD_NEXT = "onboard_flow_next"
const val ANALYTICS_DASHBOARD_WL_INFO = "dashboard_watchlist_info"
const val ANALYTICS_DASHBOARD_WL_LAB = "dashboard_watchlist_lab"
const val ANALYTICS_DASHBOARD_WL_GRAPH = "dashboard_watchlist_graph"
const val ANALYTICS_DASHBOARD_ON_PROGRESS = "dashboard_on_progress"
const val ANALYTICS_DASHBOARD_ARTICLE_ENGAGEMENT = "dashboard_articles_engagement"
const val ANALYTICS_LAB_DETAILS_ABNORMAL_REPORT_OK = "labs_details_abnormal_info_ok"
const val ANALYTICS_LAB_PDF_GET = "labs_pdf_get"
const val ANALYTICS_LAB_PDF_CREATE = "labs_pdf_create"

/**
 * Five nav_ names, one per navigation destination.
 */
const val ANALYTICS_NAVIGATION_HOME = "nav_home"
const val ANALYTICS_NAVIGATION_HUB = "nav_hub"
const val ANALYTICS_NAVIGATION_LABS = "nav_labs"
const val ANALYTICS_NAVIGATION_PHR = "nav_phr"
const val ANALYTICS_NAVIGATION_PROFILE = "nav_profile"

const val ANALYTICS_MY_LAB_RESULT_PDF_VIEW = "labs_pdf_view"
const val ANALYTICS_MY_LAB_RESULT_PDF = "labs_pdf"
const val ANALYTICS_MY_LAB_RESULT_PDF_FULL = "labs_pdf_full"
const val ANALYTICS_MY_LAB_RESULT_PDF_SUMMARY = "labs_pdf_summary"
const val ANALYTICS_MY_LAB_RESULT_WATCHLIST = "labs_order_details_watchlist"
const val ANALYTICS_MY_LAB_RESULT_LAB_INFO = "labs_order_details_info"
const val ANALYTICS_SEARCH = "lab_search"

/**
 * ANALYTICS_MY_LAB_RESULT_SEARCH starts with "labs_" but the three refinements start with
 * "lab_search_", so a prefix match on "labs_search" finds none of them.
 */
const val ANALYTICS_MY_LAB_RESULT_SEARCH="labs_search"
const val ANALYTICS_MY_LAB_RESULT_SEARCH_DATE="lab_search_date"
const val ANALYTICS_MY_LAB_RESULT_SEARCH_ORDBY="lab_search_orderedby"
const val ANALYTICS_MY_LAB_RESULT_SEARCH_ORDERNUM="lab_search_ordernum"


const val ANALYTICS_ACCOUNT_PROFILE = "account_myprofile"
const val ANALYTICS_ACCOUNT_PROFILE_EDIT = "account_myprofile_edit"
const val ANALYTICS_ACCOUNT_PROFILE_EDIT_SUCCESS = "account_myprofile_editsucess"
const val ANALYTICS_ACCOUNT_SETTING = "account_settings"
const val ANALYTICS_ACCOUNT_SETTING_NEW_EMAIL = "account_settings_changeemail"
const val ANALYTICS_ACCOUNT_SETTING_PASSWORD = "account_settings_changepassword"
const val ANALYTICS_ACCOUNT_SETTING_PASSWORD_CHANGED = "account_settings_passwordchanged"
/**
 * Every other settings name here starts with "account_settings"; ANALYTICS_ACCOUNT_SETTING_LOGOUT
 * starts with "account_setting_" and is missed by a match on "account_settings".
 */
const val ANALYTICS_ACCOUNT_SETTING_LOGOUT = "account_setting_logout"
const val ANALYTICS_ACCOUNT_SETTING_BIO_ON = "account_settings_bio_on"
const val ANALYTICS_ACCOUNT_SETTING_BIO_OFF = "account_settings_bio_off"
const val ANALYTICS_ACCOUNT_SETTING_NEW_EMAIL_CHANGED = "account_settings_emailchanged"
const val ANALYTICS_ACCOUNT_SETTING_SECURITY = "account_settings_security"
const val ANALYTICS_SETTING_NEW_QUESTIONS = "account_settings_changesecurityquestion"
const val ANALYTICS_ACCOUNT_NEW_SECURITY_QUES_SUBMITED = "account_settings_securityquestionchanged"

const val ANALYTICS_ACCOUNT_FAQ = "account_faqs"
const val ANALYTICS_ACCOUNT_CONTACT_US = "account_contactus"
const val ANALYTICS_ACCOUNT_CONTACT_US_SUBMIT = "account_contactus_submit"
const val ANALYTICS_ACCOUNT_TERMS = "account_terms"
const val ANALYTICS_ACCOUNT_PDF = "account_pdf"
const val ANALYTICS_ACCOUNT_TRACKER = "account_health_tracker"
/**
 * Connected, disconnected and permission-denied share one prefix, and the on/off pair below shares
 * another, so each state has its own name.
 */
const val ANALYTICS_HEALTH_TRACK_CONNECTED = "google_fit_connected"
const val ANALYTICS_HEALTH_TRACK_DISCONNECTED = "google_fit_disconnected"
const val ANALYTICS_HEALTH_TRACK_PERMISSION_DENIED = "google_fit_permissions_denied"

const val ANALYTICS_GOOGLEFIT_ON = "account_settings_googlefit_on"
const val ANALYTICS_GOOGLEFIT_OFF = "account_settings_googlefit_off"

/**
 * Base words for record actions; each edit, delete and add name below is one of these, then "_",
 * then a record suffix.
 */
const val ANALYTICS_PHR_ADD = "phr_add"
const val ANALYTICS_PHR_DELETE = "phr_delete"
const val ANALYTICS_PHR_EDIT = "phr_edit"
const val ANALYTICS_PHR_EXPAND = "phr_expand"

/**
 * The edit, delete and add groups each hold twelve names over the same twelve suffixes, for
 * example "phr_add" + "_" + "allergies" gives "phr_add_allergies".
 */
const val ANALYTICS_MY_HEALTH_REC_EDIT_LIFESTYLE = "phr_edit_lifestylefactors"
const val ANALYTICS_MY_HEALTH_REC_EDIT_MEDICATION = "phr_edit_medications"
const val ANALYTICS_MY_HEALTH_REC_EDIT_MEDHIST = "phr_edit_medicalhistories"
const val ANALYTICS_MY_HEALTH_REC_EDIT_FAMILYHIST = "phr_edit_familyhistories"
const val ANALYTICS_MY_HEALTH_REC_EDIT_ALLERGY = "phr_edit_allergies"
const val ANALYTICS_MY_HEALTH_REC_EDIT_LABTEST = "phr_edit_selfreportstests"
const val ANALYTICS_MY_HEALTH_REC_EDIT_APPOINTMENT = "phr_edit_appointments"
const val ANALYTICS_MY_HEALTH_REC_EDIT_VACCINE = "phr_edit_vaccines"
const val ANALYTICS_MY_HEALTH_REC_EDIT_VITALS = "phr_edit_vitals"
const val ANALYTICS_MY_HEALTH_REC_EDIT_SOCIALHIST = "phr_edit_socialhistory"
const val ANALYTICS_MY_HEALTH_REC_EDIT_PHARMACY = "phr_edit_pharmacies"
const val ANALYTICS_MY_HEALTH_REC_EDIT_PRACTITONER = "phr_edit_practitioners"

/**
 * Delete constants are listed alphabetically by constant name, so their order differs from the
 * edit and add groups even though the suffixes match.
 */
const val ANALYTICS_MY_HEALTH_REC_DEL_ALLERGIES = "phr_delete_allergies"
const val ANALYTICS_MY_HEALTH_REC_DEL_APPOINTMENT = "phr_delete_appointments"
const val ANALYTICS_MY_HEALTH_REC_DEL_FAMILYHIST = "phr_delete_familyhistories"
const val ANALYTICS_MY_HEALTH_REC_DEL_LABTEST = "phr_delete_selfreportstests"
const val ANALYTICS_MY_HEALTH_REC_DEL_LIFESTYLE = "phr_delete_lifestylefactors"
const val ANALYTICS_MY_HEALTH_REC_DEL_MEDICALHIST = "phr_delete_medicalhistories"
const val ANALYTICS_MY_HEALTH_REC_DEL_MEDICATION = "phr_delete_medications"
const val ANALYTICS_MY_HEALTH_REC_DEL_PHARMACY = "phr_delete_pharmacies"
const val ANALYTICS_MY_HEALTH_REC_DEL_PRACTITIONER = "phr_delete_practitioners"
const val ANALYTICS_MY_HEALTH_REC_DEL_SOCIALHIST = "phr_delete_socialhistory"
const val ANALYTICS_MY_HEALTH_REC_DEL_VACCINES = "phr_delete_vaccines"
const val ANALYTICS_MY_HEALTH_REC_DEL_VITAL = "phr_delete_vitals"

/**
 * ANALYTICS_MY_HEALTH_REC_ADD_MEDICATIONHIST holds the suffix "medicalhistories", the same suffix
 * as ANALYTICS_MY_HEALTH_REC_EDIT_MEDHIST, not "medications".
 */
const val ANALYTICS_MY_HEALTH_REC_ADD_LIFESTYLE = "phr_add_lifestylefactors"
const val ANALYTICS_MY_HEALTH_REC_ADD_MEDICATION = "phr_add_medications"
const val ANALYTICS_MY_HEALTH_REC_ADD_MEDICATIONHIST = "phr_add_medicalhistories"
const val ANALYTICS_MY_HEALTH_REC_ADD_FAMILYHIST = "phr_add_familyhistories"
const val ANALYTICS_MY_HEALTH_REC_ADD_ALLERGY = "phr_add_allergies"
const val ANALYTICS_MY_HEALTH_REC_ADD_LABTEST = "phr_add_selfreportstests"
const val ANALYTICS_MY_HEALTH_REC_ADD_APPOINTMENT = "phr_add_appointments"
const val ANALYTICS_MY_HEALTH_REC_ADD_VACCINE = "phr_add_vaccines"
const val ANALYTICS_MY_HEALTH_REC_ADD_VITALS = "phr_add_vitals"
const val ANALYTICS_MY_HEALTH_REC_ADD_SOCIALHIST = "phr_add_socialhistory"
const val ANALYTICS_MY_HEALTH_REC_ADD_PHARMACY = "phr_add_pharmacies"
const val ANALYTICS_MY_HEALTH_REC_ADD_PRCTITIONER = "phr_add_practitioners"

//-----------------------END----------//
