/*
 * An enum holding a single constant, Err_None, and nothing else.
 */
package v2av;

public enum AVCode {
	Err_None
}
