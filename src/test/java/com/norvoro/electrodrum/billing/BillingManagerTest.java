/*
 * Runs BillingManager under Robolectric against a BillingService registered for the application.
 * connect registers the service first, then starts the manager's connection, and then drains the
 * main looper, so each test queries a connected manager. One test uses the plain service, which
 * owns nothing, and records which listener callbacks a purchase reaches. The other overrides
 * ownedSkus to check that an owned SKU is read back as a product.
 */
package com.norvoro.electrodrum.billing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.norvoro.electrodrum.host.BillingService;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The order matters: the service must be registered before startConnection, or the manager
     * would connect to whatever was registered before.
     */
    private BillingManager connect(BillingService service) {
        BillingService.register(app, service);
        BillingManager manager = new BillingManager();
        manager.startConnection(app);
        // Idling the main looper runs work that startConnection posted to the main thread, before
        // the test asks the manager anything.
        shadowOf(Looper.getMainLooper()).idle();
        return manager;
    }

    /**
     * Keeps the product order, so the assertions compare plain ID lists in the order getMyProduct
     * returned them.
     */
    private static List<String> productIds(List<Product> products) {
        List<String> ids = new ArrayList<>();
        for (Product p : products) ids.add(p.getProductId());
        return ids;
    }

    @Test
    public void unpaidStoreOwnsNothingAndABuyReachesTheListenerAsAnError() throws Exception {
        BillingManager manager = connect(new BillingService());
        assertEquals(List.of(), productIds(manager.getMyProduct(app)));

        List<String> heard = new ArrayList<>();
        // The listener is a dynamic proxy that records the name of every method it is called with
        // and returns null, so the assertion sees exactly which callbacks fired and in what order.
        manager.buyItem(app, "fullsynth", null, (BillingManager.BillingManagerListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {BillingManager.BillingManagerListener.class},
                (proxy, method, args) -> {
                    heard.add(method.getName());
                    return null;
                }));
        // Exactly one callback is expected: the purchase fails as unavailable, and no other
        // listener method is reached.
        assertEquals(List.of("onBillingUnavalible"), heard);
    }

    @Test
    public void ownedPurchaseIsReadBackAsAProduct() throws Exception {
        // Only ownedSkus is overridden, so the rest of the service behaves as in the unpaid case.
        BillingManager manager = connect(new BillingService() {
            @Override
            protected List<String> ownedSkus() {
                return List.of("fullsynth");
            }
        });
        assertEquals(List.of("fullsynth"), productIds(manager.getMyProduct(app)));
    }
}
