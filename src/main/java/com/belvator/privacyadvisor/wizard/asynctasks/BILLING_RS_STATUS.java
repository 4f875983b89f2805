/*
 * Lists three result values: one failure and two distinct success states.
 */
package com.belvator.privacyadvisor.wizard.asynctasks;

public enum BILLING_RS_STATUS 
{
	FAILED,
	SUCCESS_HAS_FULL,
	SUCCESS_HAS_TRIAL;
}
