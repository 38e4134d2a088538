/*
 * Holds a page class and its argument bundle, as given to the constructor, so DialogPageActivity
 * can push an entry and reopen that page later.
 */
package com.cyrorel.os;

import android.os.Bundle;

public class DialogPageData {

    private Bundle args;
    private Class<?> pageClass;

    public DialogPageData(Class<?> pageClass, Bundle args) {
        this.pageClass = pageClass;
        this.args = args;
    }

    public Bundle getArgs() {
        return args;
    }

    public Class<?> getPageClass() {
        return pageClass;
    }
}
