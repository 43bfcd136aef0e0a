package com.evdavex.stable.script;

import com.evdavex.stable.referer.JsonMap;

/**
 * A map payload handed to a script callback.
 */
public class JsonParams extends JsonMap {

  private static final long serialVersionUID = 5172283640125862101L;
}
