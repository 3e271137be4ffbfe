/*
 * Pairs an InitializeFrameworkResult with a Long lastSuccessValidation value, both read-only.
 */
package io.jallavik.sdk.config

import io.jallavik.sdk.models.InitializeFrameworkResult

internal class PFIConfigurationCache(
        val lastSuccessValidation: Long,
        val initializeFrameworkResult: InitializeFrameworkResult)
