/* Stand-in for AgentWeb's AgentWebConfig (com.just.agentweb, not served): whether it logs. */
package com.just.agentweb;

public class AgentWebConfig {

    public static boolean DEBUG = false;
}
