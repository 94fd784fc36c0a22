package animation;

import static org.junit.Assert.assertEquals;

import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ColorEvaluatorTest {
  @Test
  public void mixesInGammaSpaceUnderTheAppsResources() {
    assertEquals("Document Converter", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    assertEquals(0xFFBABABA, (int) ColorEvaluator.getInstance().evaluate(0.5f, 0xFF000000, 0xFFFFFFFF));
  }
}
