/*
 * A code-carrying type that is Serializable, so it can be stored in a Bundle.
 */
package cn.m4399.common.controller;

import java.io.Serializable;

public interface Schema extends Serializable {

    int getCode();
}
