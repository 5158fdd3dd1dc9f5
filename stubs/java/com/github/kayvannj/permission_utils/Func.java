// Stand-in for the permission helper library, which no registry serves: a callback with no argument.
package com.github.kayvannj.permission_utils;

public abstract class Func {
    protected abstract void call();
}
