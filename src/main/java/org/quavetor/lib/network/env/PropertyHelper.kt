/*
 * Reads settings for an environment from the app's assets, in the properties file
 * "<envPath>/conf.properties". The file is opened and parsed again on every call. Both methods
 * follow the same steps: load the file and read one key. On any exception they print the stack
 * trace and return a default, and the finally block closes the stream.
 */
package org.quavetor.lib.network.env

import java.io.IOException
import java.io.InputStream
import java.util.Properties
import org.quavetor.lib.context.BaseApplication

object PropertyHelper {
    fun getApiUrl(env: Environment): String {
        var stream: InputStream? = null
        return try {
            // For PROD this path becomes "prod/conf.properties".
            val path = env.envPath+"/conf.properties"
            stream = BaseApplication.instance.assets.open(path)
            val prop = Properties()
            prop.load(stream)
            prop.getProperty("api.url")
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        } finally {
            // A stream left null because open threw is skipped, and a failing close is only
            // printed, so it never replaces the result.
            stream?.apply {
                try {
                    close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun isRestfulApi(env: Environment): Boolean {
        var stream: InputStream? = null
        return try {
            val path = env.envPath+"/conf.properties"
            stream = BaseApplication.instance.assets.open(path)
            val prop = Properties()
            prop.load(stream)
            val value = prop.getProperty("api.isRestful")
            // The match is case-sensitive, so only the exact text "true" counts: "TRUE", "yes" or
            // a missing key all give false.
            value != null && value.equals("true")
        } catch (e: Exception) {
            e.printStackTrace()
            false
        } finally {
            stream?.apply {
                try {
                    close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }
}
