/*
 * Holds one queued POST for DHSimpleHttpThread: the URL, the form body, and the Purchase and
 * observer that are passed back unchanged in the completion callback.
 */
package com.solrolix.util.net;

import com.solrolix.pay.util.Purchase;

import org.apache.http.HttpEntity;

class DHHttpTask {
	private String url;
	private Purchase purchase;
	private HttpEntity entity;
	private DHSimpleHttpObserver observer;
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	public Purchase getPurchase() {
		return purchase;
	}
	public void setPurchase(Purchase purchase) {
		this.purchase = purchase;
	}
	public HttpEntity getEntity() {
		return entity;
	}
	public void setEntity(HttpEntity entity) {
		this.entity = entity;
	}
	public DHSimpleHttpObserver getObserver() {
		return observer;
	}
	public void setObserver(DHSimpleHttpObserver observer) {
		this.observer = observer;
	}
	
	
}
