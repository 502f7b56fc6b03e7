// Stand-in for the platform's service base under its second name; the same class as com.fr.stable.fun.impl.NoSessionIDService.
package com.fr.web.core.reserve;

public abstract class NoSessionIDService extends com.fr.stable.fun.impl.NoSessionIDService {
}
