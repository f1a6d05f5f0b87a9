/*
 * Checks under Robolectric that the build links things together: the app's generated R is readable
 * from the framework package, the service type bit masks agree, and plan times get a day label.
 */
package com.bellevik.resframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bellevik.resframework.entity.ServiceTypes;
import com.bellevik.resframework.entity.ServiceTypes.ServiceType;
import com.bellevik.resframework.utils.DateFormatUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildPipelineTest {

    @Test
    public void generatedRReadsTheAppsResources() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("出租车", app.getString(com.bellevik.taxidriver.R.string.app_name));
        // The framework's R and the app's R must give the same id for app_name, so both are read
        // from the same merged resources.
        assertEquals(com.bellevik.taxidriver.R.string.app_name, R.string.app_name);
    }

    @Test
    public void serviceTypeMasksMatchSharedBits() {
        // 5 is binary 101: CJC and SFC must each share a bit with it, and BD none.
        assertTrue(ServiceTypes.validCJC(5));
        assertTrue(ServiceTypes.validSFC(5));
        assertFalse(ServiceTypes.validBD(5));
        assertTrue(ServiceTypes.validCQCZ(ServiceType.CQCZ));
        // 3 must give no type (null) and 128 must give CQCZ.
        assertNull(ServiceTypes.getServiceType(3));
        assertEquals(ServiceType.CQCZ, ServiceTypes.getServiceType(128));
    }

    @Test
    public void planTimeIsLabelledByDay() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 9);
        c.set(Calendar.MINUTE, 5);
        assertEquals("今天09:05", DateFormatUtil.formatPlanTime(c.getTime()));
        c.add(Calendar.DAY_OF_YEAR, -10);
        // Calendar.MONTH counts from 0, hence the +1. A day ten days back is labelled with month,
        // day and time, with no zero padding on month or day, e.g. "3月4日09:05".
        assertEquals((c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日09:05",
                DateFormatUtil.formatPlanTime(c.getTime()));
        // Text that cannot be parsed gives an empty string, not an exception.
        assertEquals("", DateFormatUtil.formatPlanTime("not a time"));
        c.add(Calendar.DAY_OF_YEAR, 10);
        c.add(Calendar.YEAR, 1);        // the year counts too: not today
        assertEquals((c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日09:05",
                DateFormatUtil.formatPlanTime(c.getTime()));
    }
}
