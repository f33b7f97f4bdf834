package tech.belrovik.shuangkuai;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** J01-J05: launch, the first-run guide, login, register and the forgotten password. */
public class LaunchLoginTest extends AppTestBase {

    @Test
    public void savedLoginOpensHome() {
        HomeActivity home = startSignedIn();
        assertEquals(PHONE, BelrovikSKApplication.user.getPhone());
        settle();
    }
}
