/*
 * Immutable Schema with a single int code, put in intent extras or passed straight to
 * createFragment.
 */
package cn.m4399.operate.controller;

import cn.m4399.common.controller.Schema;

public class SchemaHolder implements Schema {

    private int schema;

    public SchemaHolder(int schema) {
        this.schema = schema;
    }

    @Override
    public final int getCode() {
        return schema;
    }
}
