/*
 * Checks small rules in isolation: matrix inversion, speed capping, reading the bearing from a
 * block, and interface detection over in-memory streams.
 */
package com.soltelor.r1_remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.soltelor.r1_remote.robot_interface.InterfaceDetector;
import com.soltelor.r1_remote.robot_interface.Robospine;
import com.soltelor.r1_remote.robot_interface.SerialRobotInterface;
import com.soltelor.util.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** The rules that driving rests on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test(expected = IllegalArgumentException.class)
	public void singularMatrixIsNotInverted() {
		// Read as a 2 by 2 matrix, the determinant is 1·4 − 2·2 = 0, so inverting must throw.
		new Matrix(1, 2, 2, 4).invert();
	}

	@Test
	public void capSignedKeepsSpeedsInASignedByte() {
		assertEquals(127, SerialRobotInterface.capSigned(200));
		assertEquals(-127, SerialRobotInterface.capSigned(-300));
		assertEquals(127, SerialRobotInterface.capSigned(127));
		assertEquals(-127, SerialRobotInterface.capSigned(-127));
		// Fractions are cut rather than rounded: 126.9 becomes 126, and values beyond ±127 are
		// clamped.
		assertEquals(126, SerialRobotInterface.capSigned(126.9f));
	}

	@Test
	public void shortRobospineBlockGivesNoBearing() {
		// An array that ends at index CMPS, and null, both give 0 rather than throwing.
		assertEquals(0, Robospine.getInt(Robospine.CMPS, new int[Robospine.CMPS + 1]));
		assertEquals(0, Robospine.getInt(Robospine.CMPS, null));
	}

	@Test
	public void controllerAnsweringBothProbesIsAmbiguous() throws Exception {
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		// Two reply bytes, one for each probe, make the result ambiguous. The assertion pins the
		// exact bytes written and their order.
		InterfaceDetector detector = new InterfaceDetector(new ByteArrayInputStream(new byte[] {1, 1}), sent);
		assertEquals(InterfaceDetector.INTERFACE_AMBIGUOUS, detector.detect());
		assertArrayEquals(new byte[] {0, 41, 90, 1, -1, -1}, sent.toByteArray());
	}
}
