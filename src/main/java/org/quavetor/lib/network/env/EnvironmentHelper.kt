/*
 * Keeps the chosen environment name under a fixed preference key and builds the API base URL by
 * appending a slash to the server config's base URL.
 */
package org.quavetor.lib.network.env

import com.pelnelix.ventures.config.TMServerConfig
import org.quavetor.lib.utils.PreUtil

object EnvironmentHelper {

    private const val KEY_ENV = "ENV"

    private fun getEnvironment(): String {
        return PreUtil[KEY_ENV]?:""
    }

    fun changeEnvironment(envName: String) {
        PreUtil[KEY_ENV] = envName
    }

    fun getApiUrl(): String {
        return TMServerConfig.BASE_URL + "/"
    }

    /**
     * The match ignores case against the constant names, so "dev" or "Dev" gives DEV, while a null
     * or empty name or any unknown name such as "staging" gives PROD.
     */
    private fun matchEnv(localEnv: String?): Environment {
        val env: String = if (localEnv.isNullOrEmpty()) "prod" else localEnv

        return when {
            env.equals(Environment.DEV.name, true) -> Environment.DEV
            env.equals(Environment.PROD.name, true) -> Environment.PROD
            else -> Environment.PROD
        }
    }
}
