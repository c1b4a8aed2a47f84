/*
 * Spring MVC controller with two POST endpoints that write straight to the response. One looks up
 * a list of CommonObject entries by the request's type and returns it as a JSON array, optionally
 * headed by a localized "all" entry. The other returns the current locale string.
 */
package com.ralmetia.common.web;

import com.ralmetia.common.entity.CommonObject;

import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class CommonDataController extends BaseController
{
  @RequestMapping(value={"/common/loadCommonDatas"}, method={RequestMethod.POST})
  public void loadCommonDatas(HttpSession session, HttpServletRequest request, HttpServletResponse response)
  {
    String type = request.getParameter("type");
    String allFlag = request.getParameter("allFlag");
    List<CommonObject> dataList = getCommonList(type);
    // The "all" entry is added when allFlag is absent, empty or "true"; any other value, such as
    // "false", or a null list skips it.
    if (((allFlag == null) || ("".equals(allFlag)) || ("true".equals(allFlag))) && 
      (dataList != null))
    {
      CommonObject co = new CommonObject();
      // The locale is split on underscores, so "en_US" gives language "en" and country "US"; it
      // must contain an underscore for locale[1] to exist.
      String[] locale = getI18NLocale().split("_");
      ResourceBundle rb = ResourceBundle.getBundle("i18n.CommonDataBundle", new Locale(locale[0], locale[1]));
      co.setName("");
      co.setValue("_ALL_");
      co.setLabel(rb.getString("common.return.all"));
      co.setOrder("0");
      // Index 0 puts the entry first in the JSON array.
      dataList.add(0, co);
    }
    responseResult(response, JSONArray.fromObject(dataList).toString());
  }
  
  @RequestMapping(value={"/common/getCurrentLocale"}, method={RequestMethod.POST})
  public void getCurrentLocale(HttpSession session, HttpServletRequest request, HttpServletResponse response)
  {
    String locale = getI18NLocale();
    // The locale is written as a plain string, not JSON.
    responseResult(response, locale);
  }
}
