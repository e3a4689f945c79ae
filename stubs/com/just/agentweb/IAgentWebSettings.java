/* Stand-in for AgentWeb's settings interface (see AgentWeb). */
package com.just.agentweb;

import android.webkit.WebSettings;

public interface IAgentWebSettings {
    WebSettings getWebSettings();
}
