/*
 * Holds a single list of keyword strings; getKey() returns the list itself, or null when it was
 * never filled.
 */
package com.jalnodex.wkdz.model;

import java.util.List;

public class XWKeyWordEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private List<String> key;

        public List<String> getKey() {
            return key;
        }
    }
}
