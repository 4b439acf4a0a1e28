package com.ldf.clubandroid.manager;

import com.ldf.ApiStandIn;
import com.ldf.clubandroid.dao.ApplicationItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    @Test
    public void applicationsSansLaNotre() throws Exception {
        ApiStandIn.demarrer();
        DataManager data = DataManager.getInstance(RuntimeEnvironment.getApplication());
        // Hors ligne : la liste fournie avec l'app
        ApiStandIn.sansServeur(() -> {
            data.getNosApplications();
            // The list fills asynchronously, so attendreQue polls for up to 10 s; assertTrue fails
            // if the bundled titles never appear.
            assertTrue(ApiStandIn.attendreQue(() -> titres(data).equals(Arrays.asList("Club Cuisine", "Club Jardin"))));
            return null;
        });
        // Celle du réseau la remplace
        data.getNosApplications();
        assertTrue(ApiStandIn.attendreQue(() -> titres(data).equals(Arrays.asList("Club Voyage", "Club Cuisine"))));
    }

    @Test
    public void motionLeadApresNbAppels() {
        // chaque appel compte : le onzième la demande, puis le compte repart de zéro
        for (int tour = 0; tour < 2; tour++) {
            // NB_MOTION_LEAD calls answer false, then one answers true; the second pass of the
            // outer loop shows the count restarts at zero.
            for (int i = 0; i < DataManager.NB_MOTION_LEAD; i++) assertFalse(DataManager.isMotionLeadNeeded());
            assertTrue(DataManager.isMotionLeadNeeded());
        }
    }

    private static List<String> titres(DataManager data) {
        List<String> l = new ArrayList<>();
        for (ApplicationItem item : data.getListApps()) l.add(item.getTitle());
        return l;
    }
}
