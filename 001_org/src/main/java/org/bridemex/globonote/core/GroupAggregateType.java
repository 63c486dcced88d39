package org.bridemex.globonote.core;

/**
 * Methods that accept the "type" parameter typically perform aggregation
 * (count, sum, etc.) on notes in given group(s). These methods choose the
 * notes based on the "type" parameter.
 */
public enum GroupAggregateType
{
	/** consider hidden notes only */
	HIDDEN_ONLY,
	/** consider visible notes only */
	VISIBLE_ONLY,
	/** consider visible and hidden notes */
	BOTH;
}
