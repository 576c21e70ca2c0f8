/*
 * Drives a thermal printer check through Ddi native calls. testP fills a StrPrnTextCtrl with
 * layout settings and encodes a fixed text as GB2312. It then opens the printer, sends two ioctl
 * calls, prints and reads the status, and each step must return 0 before the next runs. testP2
 * instead runs the Ddi printer test.
 */
package com.obmelio.ddiinterface;

import com.obmelio.ddiinterface.struct.StrPrnTextCtrl;

import java.io.UnsupportedEncodingException;

public class TestPrint {

	private String tag = "TestPrint";
	
	public int testP(){
		int ret = 0;
		byte[] data = null;		
		
		Ddi.ddi_ddi_sys_init();
		StrPrnTextCtrl info = new StrPrnTextCtrl();
		
		info.setOffset(0);
		info.setAlign(0);
		info.setAscsize(6);
		info.setAsczoom(0);
		info.setNativesize(0);
		info.setNativezoom(0);
		info.setFont(2);
		try {
			data = new String("\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u56fd\u679c\u679c").getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		ret = Ddi.ddi_thmprn_open();
		// Any nonzero result from open, either ioctl or print makes the method return 0, so the
		// status value is returned only when all of them succeed.
		if(ret != 0){
			return 0;
		}
		
		ret = Ddi.ddi_thmprn_ioctl(1, 1, 0);
		if(ret != 0)
		{
			return 0;
		}
		
		ret = Ddi.ddi_thmprn_ioctl(3, 0, 0);
		if(ret != 0)
		{
			return 0;
		}

		ret = Ddi.ddi_thmprn_print_text(info, data);


		if(ret != 0)
		{
			return 0;
		}
		
		// This status is what testP returns; the ioctl after it runs regardless and its result is
		// dropped.
		ret = Ddi.ddi_thmprn_get_status();
		Ddi.ddi_thmprn_ioctl(2, 150, 0);
		
		return ret;
		
	}

	public int testP2(){
		Ddi.ddi_ddi_sys_init();

		return Ddi.ddi_thmprn_test();
	}

}
