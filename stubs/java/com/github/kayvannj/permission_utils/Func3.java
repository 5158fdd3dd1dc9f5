// Stand-in for the permission helper library, which no registry serves: a callback given one
// permission.
package com.github.kayvannj.permission_utils;

public abstract class Func3 {
    protected abstract void call(String permission);
}
