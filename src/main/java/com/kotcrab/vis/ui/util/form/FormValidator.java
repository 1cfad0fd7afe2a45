package com.kotcrab.vis.ui.util.form;

import com.badlogic.gdx.scenes.scene2d.utils.Disableable;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

/**
 * The project's form validator: VisUI's SimpleFormValidator plus length and long-number rules and
 * a readable form state.
 */
public class FormValidator extends SimpleFormValidator {
	private boolean formInvalid;

	public FormValidator(Disableable target) {
		super(target);
		// The base class keeps its state private and only pushes it to its disable targets, so
		// one more target records it.
		addDisableTarget(new Disableable() {
			@Override
			public void setDisabled(boolean isDisabled) {
				formInvalid = isDisabled;
			}

			@Override
			public boolean isDisabled() {
				return formInvalid;
			}
		});
	}

	/**
	 * The result of the last validation, which runs on every change of a validated field and on
	 * validate().
	 */
	public boolean isFormInvalid() {
		return formInvalid;
	}

	public FormInputValidator length(VisValidatableTextField field, int min, int max, String errorMsg) {
		return custom(field, new LengthValidator(min, max, errorMsg));
	}

	public FormInputValidator longNumber(VisValidatableTextField field, String errorMsg) {
		return custom(field, new LongNumberValidator(errorMsg));
	}

	/** Accepts texts of min to max characters, both included. */
	static class LengthValidator extends FormInputValidator {
		private final int min, max;

		LengthValidator(int min, int max, String errorMsg) {
			super(errorMsg);
			this.min = min;
			this.max = max;
		}

		@Override
		protected boolean validate(String input) {
			return input.length() >= min && input.length() <= max;
		}
	}

	/** Accepts what Long.parseLong accepts, so the callers' Long.valueOf cannot fail. */
	static class LongNumberValidator extends FormInputValidator {
		LongNumberValidator(String errorMsg) {
			super(errorMsg);
		}

		@Override
		protected boolean validate(String input) {
			try {
				Long.parseLong(input);
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		}
	}
}
