/*
 * Reply with a single flag, ret, which is true when creating lives is allowed.
 */
package com.pelbelio.news.mobile.base.rep;

/**
 * Whether the member may create lives.
 */
public class PermissonRep {

    private boolean ret;

    public boolean isRet() {
        return ret;
    }
}
