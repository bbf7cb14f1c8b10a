/*
 * Fetches lab results for an id from labRepo on the caller's own context.
 */
package com.welbenia.dynacare.lab

internal suspend fun LabDataProvider.fetchLabResultResponse(id: String) = labRepo.getLabResults(id)
