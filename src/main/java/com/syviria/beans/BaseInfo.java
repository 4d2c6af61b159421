/*
 * Base for beans that render themselves as JSON text for the script side.
 */
package com.syviria.beans;

abstract public class BaseInfo {
    abstract public String object2Jsonstr();
}
