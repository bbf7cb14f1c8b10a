package com.welbenia.dynacare.lab

import java.util.regex.Pattern

/**
 * Matches an optionally signed integer or decimal such as "-3.5", "4." or ".5", with surrounding
 * spaces allowed.
 */
private const val FP_REGEX = "\\s*((([-+]?)(\\d+))(\\.?)(\\d*))\\s*|\\s*(([-+]?)(\\.)(\\d+))\\s*"

private val floatingPointPattern: Pattern = Pattern.compile(FP_REGEX)
