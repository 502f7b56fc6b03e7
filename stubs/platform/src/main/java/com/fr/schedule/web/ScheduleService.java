// Stand-in for the platform's base of the schedule module's web services, a service like the others.
package com.fr.schedule.web;

import com.fr.stable.fun.impl.NoSessionIDService;

public abstract class ScheduleService extends NoSessionIDService {
}
