/*
 * Navigation by page class; the forward overloads differ only in an optional args Bundle and
 * whether the page joins the back stack.
 */
package com.cyrorel.os;

import android.os.Bundle;

/**
 * Page navigation with a back stack.
 */
public interface IPageManager {

    void backward();

    void clearAllPageStack();

    void clearPageStack(int count);

    void forward(Class<?> clazz);

    void forward(Class<?> clazz, Bundle args);

    void forward(Class<?> clazz, Bundle args, boolean addToStack);

    void forward(Class<?> clazz, boolean addToStack);
}
