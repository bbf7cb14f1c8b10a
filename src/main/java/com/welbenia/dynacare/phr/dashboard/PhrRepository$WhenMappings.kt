package com.welbenia.dynacare.phr.dashboard

import com.welbenia.utils.PhrTypes

// Maps each PhrTypes ordinal to its branch number. Named with "$$" so it does not clash with the
// PhrRepository$WhenMappings class the compiler generates for PhrRepository's own when.
object `PhrRepository$$WhenMappings` {

  /**
   * Indexed by ordinal and sized to every PhrTypes value; entries not set below stay 0, so a type
   * added to the enum gets branch 0.
   */
  @JvmField
  val `$EnumSwitchMapping$0` = IntArray(PhrTypes.values().size)

  /**
   * Branch numbers start at 1 so that 0 marks an unmapped ordinal; reordering the enum changes
   * ordinals but this table follows them.
   */
  init {
    `$EnumSwitchMapping$0`[PhrTypes.APPOINTMENT.ordinal] = 1
    `$EnumSwitchMapping$0`[PhrTypes.MEDICATION.ordinal] = 2
    `$EnumSwitchMapping$0`[PhrTypes.LAB.ordinal] = 3
    `$EnumSwitchMapping$0`[PhrTypes.VACCINATION.ordinal] = 4
    `$EnumSwitchMapping$0`[PhrTypes.PHARMACY.ordinal] = 5
    `$EnumSwitchMapping$0`[PhrTypes.HEALTH_CARE.ordinal] = 6
    `$EnumSwitchMapping$0`[PhrTypes.ALLERGIES.ordinal] = 7
    `$EnumSwitchMapping$0`[PhrTypes.MEDICAL_HISTORY.ordinal] = 8
    `$EnumSwitchMapping$0`[PhrTypes.FAMILY_HISTORY.ordinal] = 9
    `$EnumSwitchMapping$0`[PhrTypes.SOCIAL_HISTORY.ordinal] = 10
    `$EnumSwitchMapping$0`[PhrTypes.LIFE_STYLE.ordinal] = 11
    `$EnumSwitchMapping$0`[PhrTypes.HEALTH.ordinal] = 12
    `$EnumSwitchMapping$0`[PhrTypes.MEDICATION_SELECTOR.ordinal] = 13
  }
}
