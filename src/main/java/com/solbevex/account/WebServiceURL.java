/*
 * Declares an empty interface with no members or constants.
 */
package com.solbevex.account;

public interface WebServiceURL {
}
