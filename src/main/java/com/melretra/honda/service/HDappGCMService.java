/*
 * Gives the base message service exactly one processor, an HDappProcessor bound to this service,
 * in a new list on each call.
 */
package com.melretra.honda.service;

import com.szlanyou.common.gcm.BaseMessageProcessor;
import com.szlanyou.common.gcm.BaseMessageService;
import com.melretra.honda.gcm.HDappProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: HDappGCMService
 * @Description: 本地路由服务
 */
public class HDappGCMService extends BaseMessageService {

	@Override
	protected List<BaseMessageProcessor> getMessageProcessorList() {
		List<BaseMessageProcessor> lstProcessor = new ArrayList<BaseMessageProcessor>();
		lstProcessor.add(new HDappProcessor(this));
		return lstProcessor;
	}

}
