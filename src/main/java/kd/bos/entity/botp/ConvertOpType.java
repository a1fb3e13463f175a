/*
 * Lists the two conversion modes; the value goes first into setContext, and BotpExample passes
 * Push.
 */
package kd.bos.entity.botp;

/**
 * 转换方式：下推、选单
 */
public enum ConvertOpType {
	Push, Draw
}
