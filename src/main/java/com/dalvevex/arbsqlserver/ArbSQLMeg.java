/*
 * Empty class with no fields or methods, holding no state.
 */
package com.dalvevex.arbsqlserver;

public class ArbSQLMeg {
}
