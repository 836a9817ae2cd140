/*
 * The two round kinds, SINGLE and GLOBAL, whose ordinal() values follow this declaration order.
 */
package com.lansavik.model.patrol;

public enum RoundType {
    SINGLE,
    GLOBAL
}
