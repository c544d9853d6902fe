/*
 * Pairs a result code with a list of ads. The list is stored with a wildcard type and handed back
 * cast to whatever element type the caller asks for. Because of erasure, a wrong type argument
 * fails only when an element is read, with a ClassCastException at that point.
 */
package com.mobvista.sdk.ad.entity;

import java.util.List;

/**
 * The outcome of an ad request: resultType 1 ad, 2 no ad, 3 server error, 4 timeout; and the
 * parsed ads of whichever entity class the dialog uses.
 */
public class RequestAdResultEntity {
	private int resultType;
	private List<? extends ApkAdEntity> entityList;

	public int getResultType() {
		return resultType;
	}

	public void setResultType(int resultType) {
		this.resultType = resultType;
	}

	/**
	 * Typed by the caller, since each dialog stores lists of its own entity class.
	 */
	@SuppressWarnings("unchecked")
	public <T extends ApkAdEntity> List<T> getEntityList() {
		return (List<T>) entityList;
	}

	public void setEntityList(List<? extends ApkAdEntity> entityList) {
		this.entityList = entityList;
	}
}
