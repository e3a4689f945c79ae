/* Stand-in for AgentWeb's DefaultWebClient (see AgentWeb): the ways to open other apps' pages. */
package com.just.agentweb;

public class DefaultWebClient {

    public enum OpenOtherPageWays {
        DERECT, ASK, DISALLOW
    }
}
